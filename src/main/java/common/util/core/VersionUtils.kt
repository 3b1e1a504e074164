package common.util.core

object VersionUtils {
    /**
     * Compares dotted versions number by number, so "1.10" is newer than "1.9"; missing parts
     * count as 0 and parts that are not numbers as 0.
     */
    fun hasNewVersion(current: String, server: String): Boolean {
        // The first number that differs decides. "1.2" against "1.2.1" becomes 0 < 1, so true;
        // "1.2" against "1.2.0" is equal, so false.
        val a = current.split(".").map { it.trim().toIntOrNull() ?: 0 }
        val b = server.split(".").map { it.trim().toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(a.size, b.size)) {
            val x = a.getOrElse(i) { 0 }
            val y = b.getOrElse(i) { 0 }
            if (x != y) return y > x
        }
        return false
    }
}
