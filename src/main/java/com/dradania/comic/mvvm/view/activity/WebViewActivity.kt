/*
 * Shows the page named by the url extra below a title line from the title extra, in a vertical
 * layout built in code. WebView settings stay at their defaults, so page script is off.
 */
package com.dradania.comic.mvvm.view.activity

import android.os.Bundle
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity

class WebViewActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        layout.addView(TextView(this).apply { text = intent.getStringExtra("title") })
        val webView = WebView(this)
        // The WebView fills the space below the title.
        layout.addView(webView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        setContentView(layout)
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }
}
