package app.data.content

/**
 * Data that the screens read from the app server.
 */
class Repository(val api: Api)
