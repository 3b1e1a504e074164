/*
 * Tests the photo flow from the guide to the picker, the camera screen, the edit screen and the
 * saved template list, plus the picker's listing and the hints for a missing picture, a refused
 * camera, the age choice and a failed styling. Screens are linked by reading each recorded start
 * and building the next activity from it, and results are passed back with receiveResult.
 * cameraReturns and answerPermissions act for the camera and the permission prompt. fetchKeys
 * loads the keys into preferences through the splash screen, and loading picks out the progress
 * dialog. Styling and key loading run in the background, so waitFor polls until they are done.
 */
package com.xy.camera.sweetpatty

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.database.MatrixCursor
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dialog.CenteredDialog
import app.dialog.HudDialog
import app.dialog2.CameraPermissionDialog
import com.lorrovex.amsdnamg.hidoandmsenmfg.adapter.ComicCameraActivity
import com.lorrovex.amsdnamg.hidoandmsenmfg.adapter.ImagePickActivity
import com.lorrovex.amsdnamg.hidoandmsenmfg.guide.CartoonEditActivity
import com.lorrovex.amsdnamg.hidoandmsenmfg.guide.FunctionGuideActivity
import com.xy.camera.sweetpatty.ui.splash.SplashActivity
import common.util.core.PreferenceUtils
import core.util.common.CacheManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.OutputStream

/**
 * NATIVE graphics makes Bitmap encoding, decoding and getPixel work on real pixels, which the
 * width and colour checks rely on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Two permissions; answerPermissions builds its result array with one entry for each.
     */
    private val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES)

    /** A 40x30 picture of one colour, as a camera or the gallery would leave it. */
    private fun writePicture(out: OutputStream) = out.use {
        // A solid 40x30 picture in (100, 150, 200); assertColor reads its centre pixel at (20,
        // 15).
        val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.rgb(100, 150, 200))
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
    }

    private fun picture(): String =
        File(app.filesDir, "photo.png").also { writePicture(it.outputStream()) }.absolutePath

    private fun ImagePickActivity.tile(position: Int) {
        findViewById<RecyclerView>(R.id.buiwa_hotd).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    /** The picker gets the camera's answer, as the camera screen of the app hands it back. */
    private fun ImagePickActivity.cameraReturns(path: String?) {
        // Granting first lets tile 0 open ComicCameraActivity at once instead of asking for
        // permission.
        grantPermissions()
        tile(0)
        val camera = shadowOf(this).nextStartedActivity
        assertEquals(ComicCameraActivity::class.java.name, camera.component!!.className)
        // A null path acts as a cancelled camera: RESULT_CANCELED and no data. Otherwise the
        // result is RESULT_OK with the path in imageUri.
        val answer = if (path == null) null else Intent().putExtra("imageUri", path)
        shadowOf(this).receiveResult(camera, if (path == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, answer)
        idle()
    }

    /** The user answers the permission request that the screen showed last. */
    private fun Activity.answerPermissions(grant: Boolean) {
        val request = shadowOf(this).lastRequestedPermission
        // Earlier starts are cleared, so a later nextStartedActivity sees only what this answer
        // caused.
        shadowOf(this).clearNextStartedActivities()
        if (grant) grantPermissions()
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // The array always has two entries, one for each permission in the list above.
        onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(2) { result })
        idle()
    }

    /**
     * single() fails if there is no CenteredDialog or more than one in the test, so a test may
     * create only one.
     */
    private fun loading() = ShadowDialog.getShownDialogs().filterIsInstance<CenteredDialog>().single()

    private fun grantPermissions() = shadowOf(app).grantPermissions(*permissions)

    /** The account keys of the image service, fetched at start as the app does. */
    private fun fetchKeys() {
        launch<SplashActivity>()
        // Waits up to 10 seconds for the background fetch to store a non-empty sk.
        waitFor { PreferenceUtils.getString("sk").isNotEmpty() }
    }

    /** The middle pixel of the picture is about (r, g, b), as far as JPEG keeps it. */
    private fun assertColor(r: Int, g: Int, b: Int, path: String) {
        val color = BitmapFactory.decodeFile(path).getPixel(20, 15)
        val found = listOf(Color.red(color), Color.green(color), Color.blue(color))
        // Allows a difference of up to 4 in each channel; the failure message lists the channels
        // found.
        assertTrue("$found", listOf(r, g, b).zip(found).all { (want, got) -> Math.abs(want - got) <= 4 })
    }

    private inline fun <reified T : Activity> open(type: Int): T =
        launch(Intent(app, T::class.java).putExtra("type", type))

    @Test
    fun guideOpensThePickerOfItsTypeOnceThePermissionsAreGranted() {
        agree()
        // Type 12 is the 风格转换 guide. Once both permissions are granted, it opens ImagePickActivity
        // with the same type and finishes.
        val guide = open<FunctionGuideActivity>(12)
        assertEquals("风格转换", guide.text(R.id.ezxsqo_qmetetp))
        guide.click(R.id.sxjf)
        guide.answerPermissions(true)
        val picker = shadowOf(guide).nextStartedActivity
        assertEquals(ImagePickActivity::class.java.name, picker.component!!.className)
        assertEquals(12, picker.getIntExtra("type", 0))
        assertTrue(guide.isFinishing)
    }

    @Test
    fun takenPhotoIsStyledAndSavedFirstInTemplates() {
        agree()
        fetchKeys()
        // One older entry is seeded first, so the test can see that the new result goes in front
        // of it.
        CacheManager.getInstance().putDataList("templates", mutableListOf("older.jpg"))
        val picker = open<ImagePickActivity>(12)
        grantPermissions()
        picker.tile(0)
        val cameraIntent = shadowOf(picker).nextStartedActivity
        val camera = Robolectric.buildActivity(ComicCameraActivity::class.java, cameraIntent).setup().get()
        val capture = shadowOf(camera).nextStartedActivity
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        // The camera screen asks for the system camera and names an output uri. The test writes
        // the picture into that uri itself and answers RESULT_OK with no data, so the screen must
        // read the file through its own uri.
        val output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        writePicture(app.contentResolver.openOutputStream(output)!!)
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null)
        assertTrue(camera.isFinishing)
        // The picker gets the camera screen's code and intent, just as a real return would deliver
        // them.
        shadowOf(picker).receiveResult(cameraIntent, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
        idle()
        picker.click(R.id.oyxgx)

        val next = shadowOf(picker).nextStartedActivity
        // The edit screen gets the same path, a full 40-pixel-wide image, and type 12.
        assertEquals(shadowOf(camera).resultIntent.getStringExtra("imageUri"), next.getStringExtra("imageUri"))
        assertEquals(40, BitmapFactory.decodeFile(next.getStringExtra("imageUri")).width)
        assertEquals(12, next.getIntExtra("type", 0))
        val edit = Robolectric.buildActivity(CartoonEditActivity::class.java, next).setup().get()
        // kbgf and zjqrid each show the loading dialog until their request ends. A second kbgf
        // adds no dialog, so the earlier result is shown again without a new request.
        edit.click(R.id.kbgf)
        val loading = loading()
        waitFor { !loading.isShowing }
        edit.click(R.id.zjqrid)
        waitFor { !loading.isShowing }
        assertTrue(dialog() === loading)
        val shown = ShadowDialog.getShownDialogs().size
        edit.click(R.id.kbgf)
        assertEquals(shown, ShadowDialog.getShownDialogs().size)

        // Saving shows 保存完成, finishes the screen, and puts the new file at index 0, which pushes
        // older.jpg to index 1.
        edit.click(R.id.zvlhc_kbcc)
        assertEquals("保存完成", toast())
        assertTrue(edit.isFinishing)
        val templates = CacheManager.getInstance().getDataList<String>("templates")
        assertEquals("older.jpg", templates[1])
        assertTrue(File(templates[0]).exists())
        // pixar, not the 3D cartoon of the later request: (100, 150, 200) becomes (104, 190, 255)
        assertColor(104, 190, 255, templates[0])
    }

    @Test
    fun pickerShowsTheDevicePicturesThatExistSortedAfterTheCameraTile() {
        // Three files go in a folder whose name contains dots: b.JPG, a.png and c.txt. The
        // provider also reports /gone/d.jpg, which does not exist.
        val dotted = File(app.filesDir, "com.xy.album").apply { mkdirs() }
        val files = listOf("b.JPG", "a.png", "c.txt").map { File(dotted, it).apply { writeText("x") }.absolutePath }
        val media = object : ContentProvider() {
            override fun onCreate() = true
            override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
                MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { (files + "/gone/d.jpg").forEach { addRow(arrayOf(it)) } }
            override fun getType(uri: Uri): String? = null
            override fun insert(uri: Uri, values: ContentValues?): Uri? = null
            override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
            override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        }
        // Registers the provider for the MediaStore authority, so the picker's image query returns
        // these rows.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media)
        val picker = open<ImagePickActivity>(12)
        // The camera tile (type 4, empty url) comes first, then a.png and b.JPG. The text file and
        // the missing file are left out, the extension check ignores case, and paths are sorted.
        assertEquals(listOf(4, 1, 1), picker.items.map { it.itemType })
        assertEquals(listOf("", files[1], files[0]), picker.items.map { it.url })
    }

    @Test
    fun nextWithoutAPictureShowsTheHint() {
        agree()
        val picker = open<ImagePickActivity>(12)
        // With no picture chosen, oyxgx only shows 未选择照片.
        picker.click(R.id.oyxgx)
        assertEquals("未选择照片", toast())

        picker.tile(0)
        // Refusing the permissions shows CameraPermissionDialog, titled 无法使用相机, and no camera
        // starts.
        picker.answerPermissions(false)
        assertTrue(dialog() is CameraPermissionDialog)
        assertEquals("无法使用相机", dialog().findViewById<TextView>(R.id.hvfsrnm_ebfql).text.toString())
        assertNull(shadowOf(picker).nextStartedActivity)

        // A cancelled camera leaves no picture, so the second click repeats the hint, for two
        // toasts in all, and the picker stays open.
        picker.cameraReturns(null)
        picker.click(R.id.oyxgx)
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals("未选择照片", toast())
        assertNull(shadowOf(picker).nextStartedActivity)
        assertFalse(picker.isFinishing)
    }

    @Test
    fun ageChangeAsksTheTargetAge() {
        agree()
        val path = picture()
        val picker = open<ImagePickActivity>(4)
        picker.cameraReturns(path)
        picker.click(R.id.oyxgx)
        // Type 4 shows no next screen at first; it shows an AlertDialog with six ages.
        assertNull(shadowOf(picker).nextStartedActivity)
        val ages = dialog() as androidx.appcompat.app.AlertDialog
        assertEquals(6, ages.listView.adapter.count)
        // Picking item 3 starts CartoonEditActivity with target_age 3, type 4 and the picture's
        // path, then finishes the picker.
        ages.listView.performItemClick(null, 3, 3)
        idle()

        val next = shadowOf(picker).nextStartedActivity
        assertEquals(CartoonEditActivity::class.java.name, next.component!!.className)
        assertEquals(4, next.getIntExtra("type", 0))
        assertEquals(path, next.getStringExtra("imageUri"))
        assertEquals(3, next.getIntExtra("target_age", -1))
        assertTrue(picker.isFinishing)
    }

    @Test
    fun failedStyleShowsTheFailureAndKeepsNoResult() {
        agree()
        // The keys are not fetched here but set by hand; the assertions below show that the
        // styling request fails with them.
        PreferenceUtils.put("ak", "unknown")
        PreferenceUtils.put("sk", "unknown")
        grantPermissions()
        val intent = Intent(app, CartoonEditActivity::class.java).putExtra("type", 12).putExtra("imageUri", picture())
        val edit = launch<CartoonEditActivity>(intent)
        edit.click(R.id.roulz_llihgta)
        val loading = loading()
        waitFor { !loading.isShowing }
        // After the failure the loading dialog is gone and a HudDialog stays shown.
        assertTrue(dialog() is HudDialog && dialog().isShowing)

        // With no styled result, saving shows 图像合成失败，请重新合成, keeps the screen open and adds nothing
        // to the templates.
        edit.click(R.id.zvlhc_kbcc)
        assertEquals("图像合成失败，请重新合成", toast())
        assertFalse(edit.isFinishing)
        assertTrue(CacheManager.getInstance().getDataList<String>("templates").isEmpty())
    }
}
