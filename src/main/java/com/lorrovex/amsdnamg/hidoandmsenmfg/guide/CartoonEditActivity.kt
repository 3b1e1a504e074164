/*
 * Runs a photo-editing screen that shows one image and turns it into one of seven cartoon styles
 * through a remote style service. Eight tabs set the shared styleIndex, where 0 is the original
 * photo and 1 to 7 are the styles. Each tab then calls refreshPreview, which either shows a bitmap
 * already cached for that style or calls processStyle. processStyle compresses the image, uploads
 * it with StyleApi, and hands the returned path to loadStyleImage, which decodes and caches the
 * result. The save button writes the original or the cached bitmap for the current index to
 * storage and adds the saved path to the "templates" cache list.
 */
package com.lorrovex.amsdnamg.hidoandmsenmfg.guide

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.app.home.base.BaseActivity
import com.xy.camera.sweetpatty.R
import core.feature.common.api.StyleApi
import core.feature.common.api.StyleCallback
import app.dialog.CenteredDialog
import app.dialog.HudDialog
import common.permission.core.PermissionUtils
import common.utils.core.ScreenAdapter
import core.util.common.CacheManager
import common.util.core.DialogHelper
import core.util.common.ImageConverter
import core.util.common.ImageUtils
import common.util.core.ToastUtils
import app.dialog.input.ImageCompressor
import media.common.config.CompressCallback
import java.io.File

class CartoonEditActivity : BaseActivity() {

    /**
     * Created on first use by showLoadingDialog and reused after that; setProgressVisible
     * dismisses it but never sets it back to null.
     */
    private var loadingDialog: CenteredDialog?= null

    override fun getLayoutId(): Int = 2131492899

    override fun onLayoutReady() {
    }

    /**
     * Read from the launching intent in initView and used for every preview, upload and
     * original-image save.
     */
    private var imageUri: String ?= null
    /**
     * Defaults to 1 when the intent has no "type" extra; it is only passed on as the first
     * argument of StyleApi.transfer.
     */
    private var launchType = 1

    override fun initView(savedInstanceState: Bundle?) {
        val bannerLay: RelativeLayout = findViewById(R.id.ntdyi)
        ScreenAdapter.adaptToScreen(this,bannerLay)

        // Both extras are read before anything is loaded, so every Glide call below uses the
        // intent's image or null.
        intent?.let {
            launchType = it.getIntExtra("type",1)

            imageUri = it.getStringExtra("imageUri")

        }

        Glide.with(this).load(imageUri).into(findViewById<ImageView>(R.id.txucwa_nkwq))
        // The same source also goes into a second view, which keeps the original picture because
        // later style changes only replace the txucwa_nkwq view.
        Glide.with(this).load(imageUri).placeholder(2131558462).into(findViewById<ImageView>(R.id.uctxqd))
        // Starts on the original-image tab, so updateStyleTabs marks only the first indicator.
        styleIndex = 0

        updateStyleTabs()
        // Saving happens inside the PermissionUtils.requestSavePermission callback and uses
        // whatever styleIndex is current when the callback runs.
        DialogHelper.bindClick(findViewById<TextView>(R.id.zvlhc_kbcc), object : DialogHelper.OnClickListener {
            override fun onClick() {
                PermissionUtils.requestSavePermission(this@CartoonEditActivity) {
                    saveEditedImage()
                }
            }
        })
        findViewById<ImageView>(R.id.dnit).setOnClickListener { finish() }
        // Each tab from here on sets one fixed index (0 through 7) before refreshPreview runs.
        // That numbering must match the when branches in processStyle, saveEditedImage,
        // loadStyleImage, refreshPreview and updateStyleTabs.
        DialogHelper.bindClick(findViewById<RelativeLayout>(R.id.rzwnlrv_gnnntg), object : DialogHelper.OnClickListener {
            override fun onClick() {
                PermissionUtils.runWithConsent(this@CartoonEditActivity) {
                    styleIndex = 0
                    refreshPreview()
                }
            }
        })
        DialogHelper.bindClick(findViewById<RelativeLayout>(R.id.kbgf), object : DialogHelper.OnClickListener {
            override fun onClick() {
                PermissionUtils.runWithConsent(this@CartoonEditActivity) {
                    styleIndex = 1
                    refreshPreview()
                }
            }
        })
        DialogHelper.bindClick(findViewById<RelativeLayout>(R.id.zjqrid), object : DialogHelper.OnClickListener {
            override fun onClick() {
                PermissionUtils.runWithConsent(this@CartoonEditActivity) {
                    styleIndex = 2
                    refreshPreview()
                }
            }
        })
        DialogHelper.bindClick(findViewById<RelativeLayout>(R.id.roulz_llihgta), object : DialogHelper.OnClickListener {
            override fun onClick() {
                PermissionUtils.runWithConsent(this@CartoonEditActivity) {
                    styleIndex = 3
                    refreshPreview()
                }
            }
        })
        DialogHelper.bindClick(findViewById<RelativeLayout>(R.id.chml_zjtc), object : DialogHelper.OnClickListener {
            override fun onClick() {
                PermissionUtils.runWithConsent(this@CartoonEditActivity) {
                    styleIndex = 4
                    refreshPreview()
                }
            }
        })
        DialogHelper.bindClick(findViewById<RelativeLayout>(R.id.xoxccjl_gzzmlzv), object : DialogHelper.OnClickListener {
            override fun onClick() {
                PermissionUtils.runWithConsent(this@CartoonEditActivity) {
                    styleIndex = 5
                    refreshPreview()
                }
            }
        })
        DialogHelper.bindClick(findViewById<RelativeLayout>(R.id.hzli_yeplzk), object : DialogHelper.OnClickListener {
            override fun onClick() {
                PermissionUtils.runWithConsent(this@CartoonEditActivity) {
                    styleIndex = 6
                    refreshPreview()
                }
            }
        })
        DialogHelper.bindClick(findViewById<RelativeLayout>(R.id.dousp_aori), object : DialogHelper.OnClickListener {
            override fun onClick() {
                PermissionUtils.runWithConsent(this@CartoonEditActivity) {
                    styleIndex = 7
                    refreshPreview()
                }
            }
        })
    }

    /**
     * Shared by every branching method. loadStyleImage reads the index current when a result
     * arrives, not the index that started the request, so the result is cached under the tab
     * selected at that moment.
     */
    private var styleIndex = 0 // 0: original image, 1-7: cartoon styles

    /**
     * Shows the loading dialog, maps the index to a style name, compresses the image, and passes
     * it to StyleApi. On success the result goes to loadStyleImage; on any failure
     * setProgressVisible(false) is called.
     */
    fun processStyle() {
        showLoadingDialog()
        var styleValue = ""

        // Index 0 or any value outside 1..7 matches no branch and leaves styleValue empty.
        when(styleIndex) {
            1 -> {
                styleValue = "pixar"
            }
            2 -> {
                styleValue = "3d_cartoon"
            }
            3 -> {
                styleValue = "angel"
            }
            4 -> {
                styleValue = "demon"
            }
            5 -> {
                styleValue = "amcartoon"
            }
            6 -> {
                styleValue = "bopu_cartoon"
            }
            7 -> {
                styleValue = "ukiyoe_cartoon"
            }
        }

        // With no style name, no upload starts, and the dialog just shown is closed through the
        // failure path.
        if(styleValue.isEmpty()) {
            setProgressVisible(false)
            return
        }

        // The image from imageUri is compressed before upload, with type 4 set on the compressor.
        val compressor = ImageCompressor.create(this,ImageUtils.toImageFile(imageUri))
        compressor.setType(4)
        compressor.start(object : CompressCallback {
                override fun onError(e: Throwable) {
                    // UI changes in these callbacks are posted with runOnUiThread so they run on
                    // the main thread whichever thread calls back.
                    runOnUiThread {
                        setProgressVisible(false)
                    }
                }

                override fun onStart() {}

                override fun onSuccess(file: File?) {
                    // The compressed file's path goes through ImageConverter.normalize before
                    // upload; its reverse, ImageConverter.restore, is applied to the returned path
                    // in loadStyleImage.
                    var path = ImageConverter.normalize(ImageUtils.toFile(file?.absolutePath))

                    StyleApi().transfer(launchType,path,"","",-1,styleValue,object :StyleCallback {
                        override fun error() {
                            runOnUiThread {
                                setProgressVisible(false)
                            }
                        }

                        override fun onSuccess(url: String) {
                            runOnUiThread {
                                // Passing true only dismisses the loading dialog and skips the
                                // HudDialog shown on failure.
                                setProgressVisible(true)
                                loadStyleImage(url)
                            }
                        }

                    })
                }
            })
    }

    /**
     * When show is false, a new HudDialog is displayed. In both cases, the loading dialog is
     * dismissed if it exists and is showing.
     */
    fun setProgressVisible(show: Boolean) {
        if(!show) {
            HudDialog(this).show()
        }
        loadingDialog?.let {
            if(it.isShowing()) {
                it.dismiss()
            }
        }

    }

    /**
     * One cached result per style, indexed 1 to 7; null means that style has not been generated
     * yet, so refreshPreview starts processStyle.
     */
    private var amCartoonBitmap: Bitmap ?= null
    private var bopuCartoonBitmap: Bitmap ?= null
    private var ukiyoeCartoonBitmap: Bitmap ?= null
    private var cartoon3dBitmap: Bitmap ?= null
    private var pixarBitmap: Bitmap ?= null
    private var angelBitmap: Bitmap?= null
    private var demonBitmap: Bitmap?= null

    /**
     * Index 0 decodes and saves the original from imageUri. Indexes 1 to 7 pass the cached bitmap
     * to saveBitmap, which shows a failure toast instead of saving when that style was never
     * generated.
     */
    private fun saveEditedImage() {
        when(styleIndex) {
            0 -> {
                var bitmap: Bitmap = ImageUtils.loadBitmap(ImageUtils.toFile(imageUri))
                var path = ImageUtils.saveBitmapToFile(bitmap,this)
                sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                            .parse("file://$path")
                    )
                )
                ToastUtils.show("保存完成")
                // Closes the screen right after the success toast; unlike saveBitmap, this branch
                // does not add the path to the "templates" list.
                finish()
            } 1 -> {
                saveBitmap(pixarBitmap)
            }
            2 -> {
                saveBitmap(cartoon3dBitmap)
            }
            3 -> {
                saveBitmap(angelBitmap)
            }
            4 -> {
                saveBitmap(demonBitmap)
            }
            5 -> {
                saveBitmap(amCartoonBitmap)
            }
            6 -> {
                saveBitmap(bopuCartoonBitmap)
            }
            7 -> {
                saveBitmap(ukiyoeCartoonBitmap)
            }
        }
    }

    /**
     * Saves a non-null bitmap, broadcasts it to the media scanner, records the path in the cache,
     * shows a toast, and finishes. A null bitmap only shows a retry toast, and any exception shows
     * the save-failed toast while the screen stays open.
     */
    fun saveBitmap(bitmap: Bitmap?) {
        try {
            if (bitmap != null) {
                var path = ImageUtils.saveBitmapToFile(bitmap,this)

                sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                            .parse("file://$path")
                    )
                )
                // The saved path is put at the front of the "templates" list. For example, [a, b]
                // becomes [newPath, a, b], and an empty list becomes [newPath].
                var datas: MutableList<String> = CacheManager.getInstance().getDataList<String>("templates")
                var list: MutableList<String> = ArrayList()
                if(datas.size > 0) {
                    list = datas
                    // If saveBitmapToFile returns null, this !! throws, and the catch below
                    // handles it as a failed save.
                    list.add(0,path!!)
                } else {
                    list = mutableListOf(path!!)
                }
                CacheManager.getInstance().putDataList("templates",list)

                ToastUtils.show("保存完成")
                finish()
            } else {
                ToastUtils.show("图像合成失败，请重新合成")
            }
        }catch (e: Exception) {
            // The activity is not finished here, so the user can retry.
            e.printStackTrace()
            ToastUtils.show("保存失败")
        }

    }

    /**
     * Restores the service path with ImageConverter.restore and decodes it into the bitmap field
     * for the current styleIndex. It then shows that bitmap, so a later refreshPreview for the
     * same tab skips the upload.
     */
    private fun loadStyleImage(path: String) {
        when(styleIndex) {
            1 -> {
                pixarBitmap = ImageUtils.loadBitmap(ImageConverter.restore(path))
                Glide.with(this).load(pixarBitmap).into(findViewById<ImageView>(R.id.txucwa_nkwq))
            }
            2 -> {
                cartoon3dBitmap =  ImageUtils.loadBitmap(ImageConverter.restore(path))
                Glide.with(this).load(cartoon3dBitmap).into(findViewById<ImageView>(R.id.txucwa_nkwq))
            }
            3 -> {
                angelBitmap =  ImageUtils.loadBitmap(ImageConverter.restore(path))
                Glide.with(this).load(angelBitmap).into(findViewById<ImageView>(R.id.txucwa_nkwq))
            }
            4 -> {
                demonBitmap =  ImageUtils.loadBitmap(ImageConverter.restore(path))
                Glide.with(this).load(demonBitmap).into(findViewById<ImageView>(R.id.txucwa_nkwq))
            }
            5 -> {
                amCartoonBitmap =  ImageUtils.loadBitmap(ImageConverter.restore(path))
                Glide.with(this).load(amCartoonBitmap).into(findViewById<ImageView>(R.id.txucwa_nkwq))
            }
            6 -> {
                bopuCartoonBitmap =  ImageUtils.loadBitmap(ImageConverter.restore(path))
                Glide.with(this).load(bopuCartoonBitmap).into(findViewById<ImageView>(R.id.txucwa_nkwq))
            }
            7 -> {
                ukiyoeCartoonBitmap =  ImageUtils.loadBitmap(ImageConverter.restore(path))
                Glide.with(this).load(ukiyoeCartoonBitmap).into(findViewById<ImageView>(R.id.txucwa_nkwq))
            }
        }
    }



    /**
     * Shows the original image for index 0. For each style it shows the cached bitmap, or calls
     * processStyle when that style's bitmap is null, so each style is fetched once per activity
     * instance.
     */
    private fun refreshPreview() {
        clearPreview()
        when(styleIndex) {
            0 -> {
                Glide.with(this).load(imageUri).into(findViewById<ImageView>(R.id.txucwa_nkwq))
            }
            1 -> {
                if(pixarBitmap == null) {
                    processStyle()
                } else {
                    Glide.with(this).load(pixarBitmap).into(findViewById<ImageView>(R.id.txucwa_nkwq))
                }
            }
            2 -> {
                if(cartoon3dBitmap == null) {
                    processStyle()
                } else {
                    Glide.with(this).load(cartoon3dBitmap).into(findViewById<ImageView>(R.id.txucwa_nkwq))
                }
            }
            3 -> {
                if(angelBitmap == null) {
                    processStyle()
                } else {
                    Glide.with(this).load(angelBitmap).into(findViewById<ImageView>(R.id.txucwa_nkwq))
                }
            }
            4 -> {
                if(demonBitmap == null) {
                    processStyle()
                } else {
                    Glide.with(this).load(demonBitmap).into(findViewById<ImageView>(R.id.txucwa_nkwq))
                }
            }
            5 -> {
                if(amCartoonBitmap == null) {
                    processStyle()
                } else {
                    Glide.with(this).load(amCartoonBitmap).into(findViewById<ImageView>(R.id.txucwa_nkwq))
                }
            }
            6 -> {
                if(bopuCartoonBitmap == null) {
                    processStyle()
                } else {
                    Glide.with(this).load(bopuCartoonBitmap).into(findViewById<ImageView>(R.id.txucwa_nkwq))
                }
            }
            7 -> {
                if(ukiyoeCartoonBitmap == null) {
                    processStyle()
                } else {
                    Glide.with(this).load(ukiyoeCartoonBitmap).into(findViewById<ImageView>(R.id.txucwa_nkwq))
                }
            }
        }
    }

    /**
     * Runs before each preview change so the tab indicators match the new styleIndex first.
     */
    private fun clearPreview() {
        updateStyleTabs()
        Glide.with(this).load("").into(findViewById<ImageView>(R.id.txucwa_nkwq))
    }

    /**
     * Makes exactly one of the eight indicator views visible, the one whose position equals
     * styleIndex, and hides the rest.
     */
    private fun updateStyleTabs() {
        findViewById<View>(R.id.cppryh).visibility = if (styleIndex == 0) View.VISIBLE else View.GONE
        findViewById<View>(R.id.cwodj).visibility = if (styleIndex == 1) View.VISIBLE else View.GONE
        findViewById<View>(R.id.slvrfb_hkfkly).visibility = if (styleIndex == 2) View.VISIBLE else View.GONE
        findViewById<View>(R.id.alutpp).visibility = if (styleIndex == 3) View.VISIBLE else View.GONE
        findViewById<View>(R.id.dngacv_ggpse).visibility = if (styleIndex == 4) View.VISIBLE else View.GONE
        findViewById<View>(R.id.anol_tfqg).visibility = if (styleIndex == 5) View.VISIBLE else View.GONE
        findViewById<View>(R.id.nvvvz_ddoyh).visibility = if (styleIndex == 6) View.VISIBLE else View.GONE
        findViewById<View>(R.id.cboe).visibility = if (styleIndex == 7) View.VISIBLE else View.GONE
    }

    /**
     * Shows the existing dialog again if there is one; otherwise it creates, shows and stores a
     * new CenteredDialog.
     */
    fun showLoadingDialog() {
        loadingDialog?.let {
            it.show()
        } ?: let {
            loadingDialog = CenteredDialog(this).apply { show() }
        }
    }

}
