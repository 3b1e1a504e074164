package app.shared.content.storage

import android.content.Context

/**
 * The app's local storage.
 */
class DataSource(val context: Context)
