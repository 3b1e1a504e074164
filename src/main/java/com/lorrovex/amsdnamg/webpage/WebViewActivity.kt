/*
 * Shows a web page in an embedded WebView, taking the link and a heading from the launch extras.
 * initData reads the extras into url and title, then initView configures the WebView, loads the
 * link and wires the close button. onResume reloads homeUrl whenever it is non-empty. The page's
 * script can call goMain through the object registered as "android" to send RESULT_OK back to the
 * caller and close. Links using two app schemes are handed to the system as view intents, and all
 * other links load in place.
 */
package com.lorrovex.amsdnamg.webpage

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import com.module.home.base.BaseActivity
import com.xy.camera.sweetpatty.R

import common.util.core.PreferenceUtils
import common.utils.core.ScreenAdapter

/**
 * WebView
 */
class WebViewActivity : BaseActivity() {

    private var url: String? = null
    private var title: String? = null
    /**
     * Public and never assigned here; once other code sets it, every onResume reloads it over
     * whatever page is showing.
     */
    var homeUrl: String? = null


    /**
     * Page script reaches this as android.goMain() once setupWebView registers the interface; it
     * is the only exit here that sets RESULT_OK.
     */
    @JavascriptInterface
    fun goMain(){
        val intent = Intent()
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * The WebView is cleared and destroyed after the base teardown; any exception from the lookup
     * or destroy is swallowed.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            findViewById<WebView>(R.id.yigh).removeAllViews()
            findViewById<WebView>(R.id.yigh).destroy()
        } catch (ex: Exception) {
        }
    }

    /**
     * Back closes the whole screen instead of stepping back through the WebView history; the event
     * still goes to the superclass.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        findViewById<WebView>(R.id.yigh).resumeTimers()
        findViewById<WebView>(R.id.yigh).onResume()
        if (!TextUtils.isEmpty(homeUrl)) {
            findViewById<WebView>(R.id.yigh).loadUrl(homeUrl!!)
        }
    }

    override fun getLayoutId(): Int =
        2131493018

    /**
     * Stores true under "isFirst" each time this screen is created.
     */
    override fun onPreCreate(savedInstanceState: Bundle?) {
        PreferenceUtils.put("isFirst", true)
    }


    val webViewClient: WebViewClient = object : WebViewClient() {
        // Any certificate error cancels the load, so such pages never render.
        override fun onReceivedSslError(webView: WebView?, sslErrorHandler: SslErrorHandler, sslError: SslError?) {
            sslErrorHandler.cancel()
        }

        // Returning true consumes the link after an external view intent starts; false lets the
        // WebView load it. If startActivity throws, for example ActivityNotFoundException when no
        // app handles the scheme, the catch returns false and the WebView attempts the scheme URL
        // itself.
        override fun shouldOverrideUrlLoading(wv: WebView, url: String): Boolean {
            try {

                if (url.startsWith("weixin://") || url.startsWith("alipays://")) {
                    val weixin = Intent()
                    weixin.action = Intent.ACTION_VIEW
                    weixin.data = Uri.parse(url)
                    startActivity(weixin)
                    return true
                }
            } catch (ex: Exception) {
                return false
            }
            return false
        }

    }

    /**
     * Only delegates to the superclass, so the page title is never shown in the header.
     */
    val chromeClient: WebChromeClient = object : WebChromeClient() {
        override fun onReceivedTitle(webView: WebView?, s: String?) {
            super.onReceivedTitle(webView, s)
        }

    }

    /**
     * The arguments must be read before initView, which reads url and title.
     */
    override fun initData() {
        val bundle = intent.extras
        if (bundle != null) {
            readArguments(bundle)
        }

        initView()
    }

    fun setupCloseButton() {
        findViewById<View>(R.id.rspy).setOnClickListener { v -> onCloseClicked(this@WebViewActivity, v) }
    }

    /**
     * Also attaches the two clients above and registers this activity as "android", which is what
     * makes goMain callable from the page.
     */
    @SuppressLint("JavascriptInterface")
    fun setupWebView() {
        val webSettings = findViewById<WebView>(R.id.yigh).getSettings()
        // 设置与Js交互的权限
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        findViewById<WebView>(R.id.yigh).webViewClient = webViewClient
        findViewById<WebView>(R.id.yigh).webChromeClient = chromeClient
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.setAppCacheEnabled(false)
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK)
        // 设置可以支持缩放
        webSettings.setSupportZoom(true)
        // 扩大比例的缩放
        webSettings.setUseWideViewPort(true)
        // 自适应屏幕
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)
        webSettings.setDisplayZoomControls(true) // 是否显示缩放按钮
        webSettings.setDefaultFontSize(12)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //这个是在Android 4.4以上才出现的,只在可调试（debug）版本中开启WebView的远程调试功能，release版本不开启。
            WebView.setWebContentsDebuggingEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        }
        findViewById<WebView>(R.id.yigh).addJavascriptInterface(this,"android")
    }

    fun initView() {
        ScreenAdapter.adaptToScreen(this, findViewById<View>(R.id.gydgz_hyher))
        ScreenAdapter.adaptToScreen(this, true)

        setupWebView()

        // A null or empty url leaves the WebView blank, and an empty title keeps the layout's own
        // header text.
        if (!TextUtils.isEmpty(url)) {
            findViewById<WebView>(R.id.yigh).loadUrl(url!!)
        }
        if (!TextUtils.isEmpty(title)) {
            findViewById<TextView>(R.id.dbvr).text = title
        }
        setupCloseButton()
    }

    private fun onCloseClicked(activity: WebViewActivity, v: View) {
        activity.finish()
    }

    override fun finish() {
        super.finish()
    }

    /**
     * A missing "url" gives "". getInt returns 0 for a missing "type", so omitting it also sends
     * url through the preference lookup, e.g. url "promo" becomes the value stored under the key
     * "promo".
     */
    fun readArguments(bundle: Bundle) {
        url = bundle.getString("url", "")
        // Type 0 gives the key under which SplashActivity stored the link.
        if (bundle.getInt("type") == 0) url = PreferenceUtils.getString(url!!)
        title = bundle.getString("title", "")
    }
}
