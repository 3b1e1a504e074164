package app.call.timer

/**
 * One call screen style: its number, its picture, and whether it is chosen.
 */
class StyleInfo(
    var style: Int,
    var image: Int,
    var selected: Boolean
)
