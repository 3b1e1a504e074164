package app.data.content

import app.data.content.service.ServiceDef

/**
 * Image work that goes through the server client.
 */
class ImageItem(val serviceDef: ServiceDef)
