package app.browser

import android.content.Context
import android.content.Intent
import com.lorrovex.amsdnamg.webpage.WebViewActivity

object WebLauncher {
    fun launch(context: Context, url: String?, title: String?, type: Int = 0) {
        // Extras "url", "title" and "type" pass as given, so null url or title reaches
        // WebViewActivity unchanged.
        val i = Intent(context, WebViewActivity::class.java)
        i.putExtra("url", url)
        i.putExtra("title", title)
        i.putExtra("type", type)
        context.startActivity(i)
    }
}
