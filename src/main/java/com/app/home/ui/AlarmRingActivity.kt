/*
 * Shows an alarm screen filled from the launching intent: the "people" and "number" extras go into
 * two text views, a true "voice" extra plays the bundled "ring.aac" asset, and the "style" extra
 * picks one of four images. Tapping either of two layouts finishes the activity. The MediaPlayer
 * that playRingtone creates is kept in player so that isPlaying, pausePlayback and onDestroy can
 * reach it, and onDestroy stops and releases it.
 */
package com.app.home.ui

import android.content.res.AssetFileDescriptor
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Vibrator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.app.home.base.BaseActivity
import com.xy.camera.sweetpatty.R
import java.io.IOException

class AlarmRingActivity : BaseActivity() {
    override fun getLayoutId() = 2131493009

    override fun initView(savedInstanceState: Bundle?) {

        findViewById<TextView>(R.id.jjgn_eknqjbk).text =
            intent.getStringExtra("people")
        findViewById<TextView>(R.id.kcjsegf).text =
            intent.getStringExtra("number")
        // The vibration flag is read, but no vibration is started here.
        intent.getBooleanExtra("vibration",false)
        if (intent.getBooleanExtra("voice",false)) {
            playRingtone()
        }

        // A style outside 1 to 4, including the default 0 when the extra is missing, leaves the
        // image set by the layout.
        when (intent.getIntExtra("style",0)) {
            1 -> findViewById<ImageView>(R.id.zqvweu).setImageResource(2131558443)
            2 -> findViewById<ImageView>(R.id.zqvweu).setImageResource(2131558497)
            3 -> findViewById<ImageView>(R.id.zqvweu).setImageResource(2131558437)
            4 -> findViewById<ImageView>(R.id.zqvweu).setImageResource(2131558504)
        }

        findViewById<LinearLayout>(R.id.rykox_qpnjvjo).setOnClickListener {
            finish()
        }
        findViewById<LinearLayout>(R.id.tbxevw).setOnClickListener {
            finish()
        }
    }

    private var player: MediaPlayer? = null

    private var vibrator: Vibrator? = null

    override fun applyInsets() {

    }

    /**
     * The asset descriptor is closed by use once setDataSource returns, and prepare loads the
     * sound before start is called. On IOException only the stack trace is printed, and player may
     * be left non-null but unprepared, which onDestroy still releases.
     */
    fun playRingtone() {
        try {
            val fileDescriptor: AssetFileDescriptor = assets.openFd("ring.aac")
            player = MediaPlayer()
            fileDescriptor.use { player?.setDataSource(it.fileDescriptor, it.startOffset, it.length) }
            player?.prepare()
            player?.start()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun pausePlayback() {
        if (!isPlaying()) {
            return
        }
        player?.pause()
    }

    fun isPlaying(): Boolean {
        // This is false whenever no ringtone was started, so callers can use it without their own
        // null check.
        return player != null && player!!.isPlaying
    }

    /**
     * The player is paused while it is playing, then released and cleared whether or not the sound
     * has ended.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (vibrator != null) {
            vibrator!!.cancel()
            vibrator = null
        }
        // A playing sound is paused before release, and release then runs in every case.
        if (isPlaying()) {
            pausePlayback()
        }
        player?.release()
        player = null
    }
}
