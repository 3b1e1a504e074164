/*
 * Takes a photo with the system camera into a file of the app and returns the path. The file is
 * made before launching, and its path is kept across recreation. The TakePicture result decides
 * between RESULT_OK with the path and the default cancel.
 */
package com.lorrovex.amsdnamg.hidoandmsenmfg.adapter

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import java.io.File

/**
 * Takes a photo with the system camera into a file of the app and returns its path as
 * "imageUri" with RESULT_OK; nothing taken returns RESULT_CANCELED.
 */
class ComicCameraActivity : AppCompatActivity() {
    private lateinit var photo: File

    /**
     * When nothing was taken no result is set, so the caller gets RESULT_CANCELED.
     */
    private val takePicture = registerForActivityResult(ActivityResultContracts.TakePicture()) { taken ->
        if (taken) setResult(RESULT_OK, Intent().putExtra("imageUri", photo.absolutePath))
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to internal storage when external storage is not available; getUriForFile
        // throws if the chosen directory is not among the paths shared by that FileProvider
        // authority.
        val dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: File(filesDir, "Pictures")
        // After recreation the saved path is reused, so the camera writes into the file it was
        // already given; a fresh start names a new CAM_ file with the current time in
        // milliseconds.
        photo = File(savedInstanceState?.getString("photo") ?: File(dir.apply { mkdirs() }, "CAM_" + System.currentTimeMillis() + ".jpg").path)
        // Launches only on first create; after recreation the pending result comes back to the
        // launcher registered again.
        if (savedInstanceState == null) {
            takePicture.launch(FileProvider.getUriForFile(this, "$packageName.fileprovider", photo))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("photo", photo.path)
    }
}
