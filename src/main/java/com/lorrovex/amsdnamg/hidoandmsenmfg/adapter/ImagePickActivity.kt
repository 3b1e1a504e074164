/*
 * Shows the device's images in a four-column grid behind a leading camera cell, lets the user pick
 * one, and hands it to CartoonEditActivity. initView reads the launch extras, wires the adapter
 * and fills items through queryImages, which rebuilds the list from MediaStore. A child click
 * either opens the camera after a permission request or replaces the single selection, which is
 * held jointly in selectedPositions, selectedUrls and the adapter's checked state, so all three
 * are cleared together. A camera result is registered with the media store, the grid is re-queried
 * a second later and position 1 is preselected. The next button routes by type after a consent
 * check.
 */
package com.lorrovex.amsdnamg.hidoandmsenmfg.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.home.base.BaseActivity
import com.lorrovex.amsdnamg.hidoandmsenmfg.guide.CartoonEditActivity
import com.chad.library.adapter.base.listener.GridSpanSizeLookup
import com.xy.camera.sweetpatty.R

import java.io.File

import org.greenrobot.eventbus.EventBus

import app.util.view.applyInsets
import common.permission.core.PermissionUtils
import common.utils.core.ScreenAdapter
import common.util.core.DialogHelper
import common.util.core.ToastUtils
import com.feature.main.widget.bean.GalleryItem
import app.dialog.WheelPickerDialog

class ImagePickActivity : BaseActivity()  {
    
    /**
     * Used both when starting the camera and when matching its result in onActivityResult.
     */
    val requestCode = 1
    /**
     * Read from the "type" extra (default 1). It is passed to the adapter, picks the branch in
     * proceedToNext, and for value 7 sends a camera result to imagePaths and grid checking instead
     * of selectedUrls.
     */
    var type = 1
    /**
     * When true, "111" is posted on EventBus on a camera-cell tap and after forwarding for types
     * 2, 12, 10 and 6.
     */
    var cameraToGallery = false
    var adapter : GalleryAdapter? = null
    val items = ArrayList<GalleryItem>()
    /**
     * Keyed by adapter position; every writer clears it before adding, so it holds at most one
     * entry.
     */
    var selectedPositions = mutableMapOf<Int, Boolean>()
    val imagePaths = ArrayList<String>()
    /**
     * proceedToNext reads only element 0, so a single selection is enough.
     */
    val selectedUrls = ArrayList<String>()
    /**
     * Created on the first type-4 tap and reused afterwards, with its listener replaced on each
     * tap.
     */
    var dialog: WheelPickerDialog? = null
    override fun getLayoutId(): Int {
        return R.layout.nrziym
    }

    override fun initData() {
        applyInsets(this, findViewById<FrameLayout>(R.id.qpskk_hudqfn))
        findViewById<ImageView>(R.id.jucffu_slyqbqh).setOnClickListener {
            finish()
        }
        DialogHelper.bindClick(findViewById<TextView>(R.id.oyxgx), object : DialogHelper.OnClickListener {
            override fun onClick() {
                // The next step only runs after runWithConsent runs the block.
                PermissionUtils.runWithConsent(this@ImagePickActivity) { proceedToNext() }
            }
        })
    }

    override fun initView(savedInstanceState: Bundle?) {
        ScreenAdapter.adaptToScreen(this, findViewById<LinearLayout>(R.id.abuhyd))
        ScreenAdapter.adaptToScreen(this, true)
        type = intent.getIntExtra("type", 1)
        intent.getStringExtra("again")
        cameraToGallery = intent.getBooleanExtra("isCameraToGallery", false)
        val layoutManager = GridLayoutManager(this, 4)
        layoutManager.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.buiwa_hotd).layoutManager = layoutManager
        // With no item animator, notifyItemChanged redraws the check mark without a change
        // animation.
        findViewById<RecyclerView>(R.id.buiwa_hotd).itemAnimator = null
        adapter = GalleryAdapter(this, items, type)
        findViewById<RecyclerView>(R.id.buiwa_hotd).adapter = adapter

        // Runs after the adapter is attached, so the notifyDataSetChanged inside queryImages
        // reaches a live adapter.
        refreshImages()
        adapter!!.setGridSpanSizeLookup(object : GridSpanSizeLookup {
            override fun getSpanSize(gridLayoutManager: GridLayoutManager, viewType: Int, position: Int): Int {
                // viewType 2 spans 3 of the 4 columns and every other type spans 1, e.g. a row of
                // one type-2 item plus one type-1 item fills 3 + 1 = 4.
                return if (viewType == 1) 1 else if (viewType == 2)
                    3 else 1
            }
        })
        // The lambda's adapter parameter shadows the field, so the field is reached through
        // this@ImagePickActivity.
        adapter!!.setOnItemChildClickListener { adapter, view, position ->
            val bean = adapter.data[position] as GalleryItem
            when(view.id) {
                R.id.zbzie_lfwdw_skvvz -> {
                    if (cameraToGallery) {
                        EventBus.getDefault().post("111")
                    }
                    requestPermissions()
                }
                R.id.oyxgx_colippy -> {
                    // Tapping the selected cell deselects everything, and only that position needs
                    // a redraw; tapping another cell clears the old choice at an unknown position,
                    // so the whole list is refreshed.
                    if (selectedPositions.containsKey(position)) {
                        selectedPositions.clear()
                        this@ImagePickActivity.adapter!!.clearChecked()
                        selectedUrls.clear()
                        adapter.notifyItemChanged(position)
                    } else {
                        selectedPositions.clear()
                        this@ImagePickActivity.adapter!!.clearChecked()
                        selectedUrls.clear()
                        selectedPositions[position] = true
                        selectedUrls.add(bean.url)
                        this@ImagePickActivity.adapter!!.putListChecked(position, true)
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }


    @SuppressLint("CheckResult")
    fun refreshImages() {
         queryImages(this)
    }

    @SuppressLint("CheckResult")
    private fun requestPermissions() {
        // openCamera runs only as the callback of the permission request.
        PermissionUtils.requestPermissions(this, PermissionUtils.getPermissions(), 1) { openCamera() }
    }

    private fun proceedToNext() {
        // With nothing selected, only a toast is shown.
        if (selectedUrls.size > 0) {
            when(type) {
                // Types 2, 12, 10 and 6 behave the same: pass type and the first URL, finish, then
                // post the event if cameraToGallery. Types with no branch do nothing.
                2, 12 -> {
                    val intent = Intent(this, CartoonEditActivity::class.java)
                    intent.putExtra("type", type)
                    intent.putExtra("imageUri", selectedUrls[0])
                    startActivity(intent)
                    finish()
                    if (cameraToGallery)
                        EventBus.getDefault().post("111")
                }
                10 -> {
                    val intent = Intent(this, CartoonEditActivity::class.java)
                    intent.putExtra("type", type)
                    intent.putExtra("imageUri", selectedUrls[0])
                    startActivity(intent)
                    finish()
                    if (cameraToGallery)
                        EventBus.getDefault().post("111")
                }
                6 -> {
                    val intent = Intent(this, CartoonEditActivity::class.java)
                    intent.putExtra("type", type)
                    intent.putExtra("imageUri", selectedUrls[0])
                    startActivity(intent)
                    finish()
                    if (cameraToGallery)
                        EventBus.getDefault().post("111")
                }
                4 -> {
                    // For type 4 the edit screen opens only after a wheel pick, with the chosen
                    // index sent as target_age; no EventBus event is posted on this path.
                    if (dialog == null) {
                        dialog = WheelPickerDialog(this)
                    }

                    dialog!!.setOnItemSelectedListener(object : WheelPickerDialog.OnItemSelectedListener {
                        override fun onItemSelected(selectedIndex: Int) {
                            val intent = Intent(this@ImagePickActivity, CartoonEditActivity::class.java)
                            intent.putExtra("type", type)
                            intent.putExtra("imageUri", selectedUrls[0])
                            intent.putExtra("target_age", selectedIndex)
                            startActivity(intent)
                            finish()
                        }
                    })
                    dialog!!.show()
                }

            }
        } else {
            ToastUtils.show("未选择照片")
        }
    }

    private fun openCamera() {
        val intent = Intent(this,ComicCameraActivity::class.java)
        intent.putExtra("isTake",true)
        startActivityForResult(intent, requestCode)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only an OK result from this activity's camera request that carries data is handled.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK && data != null) {
            val imageUri = data.getStringExtra("imageUri")
            if (imageUri != null) {
                try {
                    val manufacturer = Build.MANUFACTURER
                    // For two manufacturers on Android Q and later no row is inserted; otherwise a
                    // row with the file path as DATA is added. Any exception is swallowed, so the
                    // broadcast and preselection still run.
                    if (manufacturer.uppercase() == "OPPO" && Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){

                    }else if (manufacturer.uppercase() == "XIAOMI" && Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){

                    } else {
                        val values = ContentValues()
                        values.put(MediaStore.Images.Media.DATA, imageUri)
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                        contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                    }
                } catch (e: Exception) {
                    // 忽略写入媒体库失败
                }
                sendBroadcast(
                    Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$imageUri"))
                )
                // The 1000 ms delay gives the scan time to finish before refreshImages rebuilds
                // items from MediaStore.
                Handler().postDelayed({
                    refreshImages()
                }, 1000)
                // 自动设置为选中第二张图片（索引1）
                adapter!!.clearChecked()
                // Position 1 is the first image cell, since queryImages always puts the camera
                // item at position 0.
                selectedPositions.clear()
                imagePaths.clear()
                selectedUrls.clear()
                selectedPositions[1] = true
                // Type 7 tracks the photo in imagePaths with grid checking and a "1/2" label;
                // other types use selectedUrls and list checking.
                if (type == 7){
                    imagePaths.add(imageUri)
                    adapter!!.putGridChecked(1, true)
                    findViewById<TextView>(R.id.oyxgx).text = "下一步1/2"
                }else{
                    selectedUrls.add(imageUri)
                    adapter!!.putListChecked(1, true)
                    findViewById<TextView>(R.id.oyxgx).text = "下一步"
                }
                // 刷新适配器，让选中框立即出现
                adapter?.notifyItemChanged(1)
            }
        }
    }

    /**
     * Returns the matching paths in cursor order, or null when the cursor is null or empty; in
     * that case items keeps only the camera item and the adapter is not notified.
     */
    fun queryImages(context: Context): List<String>? {
        items.clear()
        items.add(GalleryItem(4))
        // This local list shadows the imagePaths field, which stays untouched here.
        val imagePaths = mutableListOf<String>()
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // A null projection returns all columns, so the DATA column is available.
        val cursor: Cursor? = context.contentResolver.query(uri, null, null, null, null)

        cursor?.use {
            if (it.count > 0) {
                while (it.moveToNext()) {
                    val path =
                        it.getString(it.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                    // Takes the text after the last dot; with no dot lastIndexOf gives -1 and the
                    // whole path is kept, e.g. "/sd/a.JPG" yields "JPG", lowercased to "jpg"
                    // below.
                    val extension = path.substring(path.lastIndexOf(".") + 1, path.length)
                    // 后缀名转为小写
                    val fileExtension = extension.lowercase()
                    if (fileExtension == "jpg" || fileExtension == "png" || fileExtension == "jpeg" || fileExtension == "bmp") {
                        if (File(path).exists())
                            imagePaths.add(path)
                    }
                }
                // Only paths whose text after the last dot is jpg, png, jpeg or bmp (any case)
                // and whose file still exists get here, "a.b/c.jpg" too.
                val imgPathSorted = imagePaths.sorted()
                for (path in imgPathSorted){
                    items.add(GalleryItem(path, 1))
                }
                adapter?.notifyDataSetChanged()
                return imagePaths
            }
        }

        return null
    }
}
