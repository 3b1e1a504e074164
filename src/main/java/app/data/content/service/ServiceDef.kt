package app.data.content.service

import app.data.content.Api

/**
 * The app server's client, as the DI graph hands it on.
 */
class ServiceDef(val api: Api)
