/*
 * Renders a gallery list of several row types: picture rows load their image with Glide and show a
 * checked or unchecked mark, and ad rows collapse to zero height. Callers record selection with
 * putListChecked or putGridChecked and reset it with clearChecked. Each time convert binds a
 * picture row, it reads the map that displayMode selects, so a changed mark appears only after
 * that row is bound again.
 */
package com.lorrovex.amsdnamg.hidoandmsenmfg.adapter

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xy.camera.sweetpatty.R
import com.feature.main.widget.bean.GalleryItem

class GalleryAdapter(context: Context, data: MutableList<GalleryItem>, displayMode: Int) :
    BaseMultiItemQuickAdapter<GalleryItem, BaseViewHolder>(data) {
    /**
     * Init always replaces this with the constructor argument; only the value 17 changes what
     * convert does.
     */
    private var displayMode: Int = 3

    /**
     * Keys are adapter positions, not items, so an entry stays on its slot when rows shift, until
     * clearChecked runs.
     */
    private val listChecked = mutableMapOf<Int, Boolean>()
    private val gridChecked = mutableMapOf<Int, Boolean>()

    init {
        // Type 4 has a layout but no branch in convert, so its rows keep the views as inflated.
        addItemType(1, R.layout.wsdgfd)
        addItemType(2, R.layout.item_banner)
        addItemType(4, R.layout.item_camera)
        // Taps on these two views go to the adapter's child click listener, not the row click.
        addChildClickViewIds(R.id.zbzie_lfwdw_skvvz)
        addChildClickViewIds(R.id.oyxgx_colippy)
        this.displayMode = displayMode
    }

    fun clearChecked() {
        listChecked.clear()
        gridChecked.clear()
    }

    fun putListChecked(position: Int, isChecked: Boolean) {
        listChecked[position] = isChecked
    }

    fun putGridChecked(position: Int, isChecked: Boolean) {
        gridChecked[position] = isChecked
    }


    override fun convert(holder: BaseViewHolder, item: GalleryItem) {

        when (holder.itemViewType) {
            // picture item
            1 -> {
                // One drawable serves both as the placeholder while loading and as the fallback
                // when loading fails.
                val options = RequestOptions()
                    .centerCrop()
                    .placeholder(R.mipmap.ciif_bvhjsek_ojspjd)
                    .error(R.mipmap.ciif_bvhjsek_ojspjd)
                Glide.with(context).load(item.url).apply(options)
                    .into(holder.getView<ImageView>(R.id.ivGallery))

                val ivCheck: ImageView = holder.getView(R.id.ivCheck)
                // display mode 17 keeps its selection in gridChecked, every other mode in listChecked
                if (displayMode == 17) {
                    if (gridChecked.size == 0) {
                        Glide.with(context).load(context.resources.getDrawable(R.mipmap.vcph2)).into(ivCheck)
                    } else for (entry in gridChecked.entries) {
                        if (gridChecked.containsKey(holder.adapterPosition)) {
                            if (gridChecked[holder.adapterPosition]!!) {
                                Glide.with(context).load(context.resources.getDrawable(R.mipmap.zxcvbnm)).into(ivCheck)
                            } else {
                                Glide.with(context).load(context.resources.getDrawable(R.mipmap.vcph2)).into(ivCheck)
                            }
                        } else {
                            Glide.with(context).load(context.resources.getDrawable(R.mipmap.vcph2)).into(ivCheck)
                        }
                    }
                } else {
                    if (listChecked.size == 0) {
                        Glide.with(context).load(context.resources.getDrawable(R.mipmap.vcph2)).into(ivCheck)
                    } else for (entry in listChecked.entries) {
                        if (listChecked.containsKey(holder.adapterPosition)) {
                            if (listChecked[holder.adapterPosition]!!) {
                                Glide.with(context).load(context.resources.getDrawable(R.mipmap.zxcvbnm)).into(ivCheck)
                            } else {
                                Glide.with(context).load(context.resources.getDrawable(R.mipmap.vcph2)).into(ivCheck)
                            }
                        } else {
                            Glide.with(context).load(context.resources.getDrawable(R.mipmap.vcph2)).into(ivCheck)
                        }

                    }
                }


            }
            // ad container, collapsed to zero height
            2 -> {
                val banner = holder.getView<FrameLayout>(R.id.frameLayoutAd)
                val layoutParams = banner.layoutParams
                // A height of 0 hides the ad while keeping its row, so the positions of the other
                // rows do not change.
                layoutParams.height = 0
                banner.layoutParams = layoutParams
            }
        }

    }
}
