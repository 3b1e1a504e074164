package com.feature.main.widget.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * One tile of the picture picker: type 1 a picture at url, 2 an ad slot, 4 the camera tile.
 */
class GalleryItem(val url: String, override val itemType: Int) : MultiItemEntity {
    /**
     * Tiles without a picture, such as the ad and camera tiles, get an empty url.
     */
    constructor(itemType: Int) : this("", itemType)
}
