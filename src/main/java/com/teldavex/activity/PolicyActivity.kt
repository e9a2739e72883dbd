package com.teldavex.activity

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

/** Shows the privacy policy page in a WebView. */
class PolicyActivity : BaseCurrencyActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        // Links stay inside this screen instead of opening a browser.
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        webView.loadUrl(POLICY_URL)
    }

    private companion object {
        const val POLICY_URL = "https://privacy-policy.example/"
    }
}
