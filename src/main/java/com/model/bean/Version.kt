/*
 * Request and answer types of the version config call. VersionRequest keeps private fields that
 * only setters fill, for Gson to send. VersionConfig is what configValue holds when status is 1.
 */
package com.model.bean

class VersionRequest {
    private var appSource: String? = null
    private var channelName: String? = null
    private var configKey: String? = null

    fun setAppSource(appSource: String?) {
        this.appSource = appSource
    }

    fun setChannelName(channelName: String?) {
        this.channelName = channelName
    }

    fun setConfigKey(configKey: String?) {
        this.configKey = configKey
    }
}

/**
 * status 1: configValue holds a VersionConfig as JSON.
 */
class VersionResult(val status: Int, val configValue: String?)

class VersionConfig(val versionId: String?, val versionBody: String?, val downloadUrl: String?, val mustUpdate: Boolean?)
