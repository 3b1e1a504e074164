package com.lorrovex.amsdnamg.webpage

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import android.annotation.SuppressLint

import androidx.appcompat.app.AppCompatActivity

import com.androidx.utils.ActivityStack
import com.xy.camera.sweetpatty.R

import common.utils.core.ScreenAdapter

class WechatPayActivity : AppCompatActivity() {

    private var url: String? = null

    override fun finish() {
        super.finish()
    }

    /**
     * setContentView must run before initView, since every findViewById call needs the layout;
     * readArguments must run before initView so url is set when the page loads.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131493052)
        val bundle = intent.extras
        if (bundle != null) {
            readArguments(bundle)
        }

        initView()

        ActivityStack.getInstance().addActivity(this)
    }

    /**
     * finishActivity pairs with the addActivity call in onCreate; WebView cleanup errors are
     * swallowed.
     */
    override fun onDestroy() {
        super.onDestroy()
        ActivityStack.getInstance().finishActivity(this)
        try {
            findViewById<WebView>(R.id.yigh).removeAllViews()
            findViewById<WebView>(R.id.yigh).destroy()
        } catch (ex: Exception) {
        }
    }

    /**
     * Back closes the screen rather than stepping back through page history.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Unlike a reload on resume, the current page simply continues from where it was paused.
     */
    override fun onResume() {
        super.onResume()
        findViewById<WebView>(R.id.yigh).resumeTimers()
        findViewById<WebView>(R.id.yigh).onResume()
    }


    val webViewClient: WebViewClient = object : WebViewClient() {
        // Any certificate error cancels the load.
        override fun onReceivedSslError(webView: WebView?, sslErrorHandler: SslErrorHandler, sslError: SslError?) {
            sslErrorHandler.cancel()
        }

        // Always returns true, so the WebView never loads a link by itself; non-payment links are
        // loaded explicitly through loadUrl. If starting the intent throws, goBack returns to the
        // previous history entry and the link is still consumed.
        override fun shouldOverrideUrlLoading(wv: WebView, url: String): Boolean {
            try {
                if (url.startsWith("weixin://wap/pay?")) {
                    val weixin = Intent()
                    weixin.action = Intent.ACTION_VIEW
                    weixin.data = Uri.parse(url)
                    startActivity(weixin)
                    return true
                } else {
                    findViewById<WebView>(R.id.yigh).loadUrl(url)
                }
            } catch (ex: Exception) {
                findViewById<WebView>(R.id.yigh).goBack()
            }

            return true
        }
    }

    /**
     * The header follows each page's title as it arrives, so the launch extras need no title.
     */
    val chromeClient: WebChromeClient = object : WebChromeClient() {
        override fun onReceivedTitle(webView: WebView?, s: String?) {
            super.onReceivedTitle(webView, s)
            findViewById<TextView>(R.id.dbvr).text = s
        }
    }


    @SuppressLint("JavascriptInterface")
    fun setupWebView() {
        // Same settings as the shared page screen, including the script object registered under
        // "android".
        val webSettings = findViewById<WebView>(R.id.yigh).settings
        // 设置与Js交互的权限
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        findViewById<WebView>(R.id.yigh).webViewClient = webViewClient
        findViewById<WebView>(R.id.yigh).webChromeClient = chromeClient
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.setAppCacheEnabled(false)
        webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        // 设置可以支持缩放
        webSettings.setSupportZoom(true)
        // 扩大比例的缩放
        webSettings.useWideViewPort = true
        // 自适应屏幕
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSettings.displayZoomControls=true; // 是否显示缩放按钮
        webSettings.setDefaultFontSize(12);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //这个是在Android 4.4以上才出现的,只在可调试（debug）版本中开启WebView的远程调试功能，release版本不开启。
            WebView.setWebContentsDebuggingEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        }
        findViewById<WebView>(R.id.yigh).addJavascriptInterface(this,"android")
    }

    fun initView() {
        ScreenAdapter.adaptToScreen(this, true)

        setupWebView()

        // With no url the WebView stays blank and the header keeps its layout text until a page
        // reports a title.
        if (!TextUtils.isEmpty(url)) {
            findViewById<WebView>(R.id.yigh).loadUrl(url!!)
        }
        setupCloseButton()
    }

    fun setupCloseButton() {
        findViewById<View>(R.id.rspy).setOnClickListener { v -> onCloseClicked(this@WechatPayActivity, v) }
    }

    private fun onCloseClicked(activity: WechatPayActivity, v: View) {
        activity.finish()
    }

    /**
     * A missing "url" yields "", which initView treats as nothing to load.
     */
    fun readArguments(bundle: Bundle) {
        url = bundle.getString("url", "")
        bundle.getString("title", "")
    }

}
