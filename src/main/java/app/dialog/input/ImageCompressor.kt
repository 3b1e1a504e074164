package app.dialog.input

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import media.common.config.CompressCallback
import java.io.File
import kotlin.concurrent.thread

/**
 * Prepares a smaller copy of a picture for upload, off the main thread: its longer side is
 * brought down to at most 4096 / type pixels (halving the size), and it is written as a JPEG.
 */
class ImageCompressor private constructor(private val context: Context, private val file: File?) {
    private var type = 1

    fun setType(type: Int) {
        this.type = type
    }

    fun start(callback: CompressCallback) {
        // onStart runs on the caller's thread; onSuccess and onError run on the worker thread, not
        // the main thread.
        callback.onStart()
        thread {
            try {
                val path = file?.absolutePath ?: throw IllegalArgumentException("No picture")
                val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                // inJustDecodeBounds reads only the size, without decoding pixels.
                BitmapFactory.decodeFile(path, bounds)
                var sample = 1
                // With type 1 and a 6000 px side, 6000 > 4096, so sample becomes 2 and 3000 fits.
                // A type of 0 throws ArithmeticException, which reaches onError.
                while (maxOf(bounds.outWidth, bounds.outHeight) / sample > 4096 / type) sample *= 2
                val bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
                    ?: throw IllegalArgumentException("Cannot read picture $path")
                // nanoTime keeps file names apart between calls; the files stay in the cache
                // directory.
                val out = File(context.cacheDir, "upload_" + System.nanoTime() + ".jpg")
                out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                callback.onSuccess(out)
            } catch (e: Exception) {
                callback.onError(e)
            }
        }
    }

    companion object {
        fun create(context: Context, file: File?) = ImageCompressor(context, file)
    }
}
