/*
 * Plain data holders: a token, an agreement link with a numbered type, two classes with no fields,
 * and a feedback form. The feedback form can only be written from Kotlin, because its fields are
 * private and it has setters but no getters. Its feedbackType stays 1 unless setFeedbackType is
 * called.
 */
package com.zpoprw.ssnmsgs

class UserInfo(val token: String?)

/**
 * One agreement link: type 1 privacy policy, 2 user agreement, 7 SDK list, 8 personal information list.
 */
class ProtocolItem(val protocolType: Int, val protocolUrl: String?)

class StatusRequest

class UpdateStatus

class FeedbackRequest {
    private var appSource: String? = null
    private var appVersion: String? = null
    private var deviceId: String? = null
    private var content: String? = null
    private var contactInformation: String? = null
    private var feedbackType: Int = 1

    fun setAppSource(appSource: String?) {
        this.appSource = appSource
    }

    fun setAppVersion(appVersion: String?) {
        this.appVersion = appVersion
    }

    fun setDeviceId(deviceId: String?) {
        this.deviceId = deviceId
    }

    fun setContent(content: String?) {
        this.content = content
    }

    fun setContactInformation(contactInformation: String?) {
        this.contactInformation = contactInformation
    }

    fun setFeedbackType(feedbackType: Int) {
        this.feedbackType = feedbackType
    }
}
