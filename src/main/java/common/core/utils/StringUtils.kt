package common.core.utils

/**
 * Text made only of spaces does not count as empty here.
 */
object StringUtils {
    /**
     * True when nothing was typed: null or "".
     */
    fun isEmpty(text: String?): Boolean = text == null || text.isEmpty()
}
