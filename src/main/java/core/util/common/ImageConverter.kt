package core.util.common

import android.util.Base64
import com.shell.main.App
import java.io.File

/**
 * Converts pictures to and from the form that travels to the image service: Base64 text out,
 * a data: URL back.
 */
object ImageConverter {
    /**
     * NO_WRAP produces one line with no breaks. A null file gives an empty string.
     */
    fun normalize(file: File?): String =
        if (file == null) "" else Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)

    /**
     * Writes the picture of a data: URL into a file of the app's cache.
     */
    fun restore(url: String): File {
        // Only the text after "base64," is decoded; a string without that marker is decoded whole.
        val bytes = Base64.decode(url.substringAfter("base64,"), Base64.DEFAULT)
        // nanoTime keeps the file names of quick successive calls apart.
        val file = File(App.instance.cacheDir, "style_" + System.nanoTime() + ".png")
        file.writeBytes(bytes)
        return file
    }
}
