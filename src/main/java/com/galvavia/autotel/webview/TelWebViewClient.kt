/*
 * Decides where links clicked inside a WebView go. Every http or https link opens in a new
 * TelWebViewActivity, so the current WebView keeps its page. Links with other schemes are sent to
 * an external app through an ACTION_VIEW intent, but only when some activity can handle them.
 * Otherwise the WebView's default handling applies. If starting the external app throws, the open
 * hook onExternalLinkFailed is called, and subclasses can override it.
 */
package com.galvavia.autotel.webview

import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.galvavia.common.BaseApplication
import com.galvavia.autotel.ui.TelWebViewActivity

open class TelWebViewClient : WebViewClient() {


    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            // Non-web schemes are handed to an external app when one can handle them
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            val componentName = intent.resolveActivity(BaseApplication.getInstance().packageManager)
            if (componentName != null) {
                try {
                    view.context.startActivity(intent)
                } catch (e: Exception) {
                    onExternalLinkFailed(view, url)
                }

                // Returns true even when startActivity threw, so the WebView never tries to load a
                // link the external app could not open.
                return true
            }
            // No app can handle the scheme, so the WebView's default result decides whether it
            // loads the URL itself.
            return super.shouldOverrideUrlLoading(view, url)
        } else {
            openInTelActivity(view, url)
            return true
        }
    }

    /**
     * WebViewClient's default request overload forwards the request URL to the String overload, so
     * links reported either way reach the routing above.
     */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        return super.shouldOverrideUrlLoading(view,request)
    }


    private fun openInTelActivity(view: WebView, url: String) {
        url.let {
            val context = view.context
            TelWebViewActivity.start(context, it, null, true)
        }
    }

    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        super.onReceivedSslError(view, handler, error)
    }


    // Called when starting the external app for a non-web link throws
    open fun onExternalLinkFailed(view: WebView, url: String) {

    }

}
