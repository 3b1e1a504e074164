package com.data.model

/**
 * Posted on the EventBus when a login succeeded.
 */
class LoginEvent(val state: String)
