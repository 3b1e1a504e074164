package core.util.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import java.io.File

object ImageUtils {
    /**
     * The file of a picture path or a file:// address.
     */
    fun toFile(path: String?): File? {
        if (path.isNullOrEmpty()) return null
        // A file: address becomes its path; a bare path, or a file: address with no path, is used
        // as it is.
        return File(if (path.startsWith("file:")) Uri.parse(path).path ?: path else path)
    }

    fun toImageFile(imageUri: String?): File? = toFile(imageUri)

    /**
     * Throws instead of returning null when the file is missing or cannot be decoded.
     */
    fun loadBitmap(file: File?): Bitmap =
        BitmapFactory.decodeFile(file?.absolutePath) ?: throw IllegalArgumentException("Cannot read picture $file")

    /**
     * Writes the picture as a JPEG into the app's Pictures folder and answers its path.
     */
    fun saveBitmapToFile(bitmap: Bitmap, context: Context): String? {
        // Falls back to internal storage when the external folder is not available.
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: File(context.filesDir, "Pictures")
        dir.mkdirs()
        val file = File(dir, "IMG_" + System.currentTimeMillis() + ".jpg")
        // Quality 95 of 100. The stream is closed even if compress throws.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        return file.absolutePath
    }
}
