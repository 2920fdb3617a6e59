/*
 * Shows a web page in a WebView and lets the user share it in two ways once it has loaded. The
 * page address and an optional thumbnail address arrive as intent extras set by start. The page
 * title comes back asynchronously from the WebChromeClient and is kept in title for the share
 * builders. The share buttons stay hidden until onPageFinished shows them, so sharing is only
 * possible after at least one page load finishes. The group button needs the user's card and
 * builds a path from it before sharing through loadThumbnail, while the circle button shares the
 * page URL directly with scene 1.
 */
package com.galvavia.autotel.ui.mm

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v7.widget.AppCompatButton
import android.text.TextUtils
import android.view.View
import android.webkit.SafeBrowsingResponse
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.autotel.base.trackClick
import com.galvavia.autotel.pub.ImageRequest.ImageShareBuilder
import com.galvavia.autotel.pub.ShareHelper
import com.galvavia.model.User

class CardPreviewActivity : AtcBaseActivity() {
    private val mWebView by lazy {
        findViewById<WebView>(R.id.preview_webview)
    }

    private val mShareGroup by lazy {
        findViewById<AppCompatButton>(R.id.preview_share_to_group)
    }
    private val mShareCircle by lazy {
        findViewById<AppCompatButton>(R.id.preview_share_to_friends_circle)
    }

    /**
     * Read lazily on first access, so it is null if the activity was launched without a "url"
     * extra.
     */
    private val mUrl by lazy {
        intent.getStringExtra("url")
    }
    private val mThumbUrl by lazy {
        intent.getStringExtra("thumb")
    }

    /**
     * Stays null until the WebChromeClient reports a title, and both share paths leave the title
     * out while it is empty.
     */
    private var title: String? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_card_fission_preview)

        // The app cache is disabled and the cache mode is no-cache, so every load fetches the page
        // again.
        mWebView.settings.apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                safeBrowsingEnabled = false
            }
            javaScriptEnabled = true
            builtInZoomControls = false
            setSupportZoom(false)
            setAppCacheEnabled(false)
            cacheMode = WebSettings.LOAD_NO_CACHE
        }
        mWebView.isHorizontalScrollBarEnabled = false
        mWebView.isVerticalScrollBarEnabled = false

        mWebView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, newTitle: String?) {
                title = newTitle
            }
        }
        mWebView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // The HUD shown here is dismissed in onPageFinished, and both callbacks run for
                // each navigation, so following a link inside the page shows it again.
                showHUD("正在加载...")
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                dismissAllHud()
                setShareButtonsVisible(true)
            }

            @RequiresApi(Build.VERSION_CODES.O_MR1)
            override fun onSafeBrowsingHit(view: WebView, request: WebResourceRequest, threatType: Int, callback: SafeBrowsingResponse?) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 && callback != null) {
                    // The API is available, use `callback` here.
                    callback.backToSafety(true)
                }
                snackDark("阻止了不安全的网站")
            }

            @SuppressLint("All")
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // Cancelling the handler stops the load of any page whose certificate raises an
                // error, rather than proceeding.
                handler?.cancel()
            }
        }
        // Sends the extra "platform: Android" header with this initial request only, because
        // loadUrl headers are not added to later link navigations.
        mWebView.loadUrl(mUrl, hashMapOf("platform" to "Android"))

        // The buttons are hidden before loading starts, and onPageFinished reveals them.
        setShareButtonsVisible(false)

        mShareGroup.setOnClickListener {
            it.trackClick()
            // If the user has no card, an error snack is shown and nothing is shared.
            val card = User.getInstance().getCard()
            if (card == null) {
                resetAndShowErrorSnack("您还没有名片")
            } else {
                val path = ShareHelper.buildArticlePath(card, mUrl)
                loadThumbnail(path)
            }
        }

        mShareCircle.setOnClickListener {
            it.trackClick()
            val builder = ImageShareBuilder.with(this)
                    .setScene(1)
                    .setType(4)
            // The thumbnail is trimmed first. A whitespace-only value such as "  ", or a setImage
            // call that returns null, falls back to the default image, and so does a missing
            // extra.
            if (!TextUtils.isEmpty(mThumbUrl)) {
                if (mThumbUrl!!.trim().isEmpty() || builder.setImage(mThumbUrl!!.trim()) == null) {
                    builder.setPlaceholder(R.mipmap.icon_default_img)
                }
            } else {
                builder.setPlaceholder(R.mipmap.icon_default_img)
            }
            // The title is added only once the page has reported one.
            val builder1 = builder.setUrl(mUrl)
            if (!TextUtils.isEmpty(title)) {
                builder1.setTitle(title)
            }
            builder1.share()
        }
    }

    /**
     * The parameter holds the path built from the card, while mUrl is still set as the page URL.
     * This path uses scene 0, where the circle button uses scene 1.
     */
    private fun loadThumbnail(url: String) {
        val builder = ImageShareBuilder.with(this)
                .setScene(0)
                .setType(4)
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title)
        }
        val builder2 = builder.setUrl(mUrl).setPath(url)
        if (!TextUtils.isEmpty(mThumbUrl)) {
            if (mThumbUrl!!.trim().isEmpty() || builder2.setImage(mThumbUrl!!.trim()) == null) {
                builder2.setPlaceholder(R.mipmap.icon_default_img)
            }
        } else {
            builder2.setPlaceholder(R.mipmap.icon_default_img)
        }
        builder2.share()
    }

    override fun onBackPressed() {
        // Back first steps through the WebView's history, and the activity closes only when there
        // is no earlier page.
        if (mWebView.canGoBack()) {
            mWebView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    private fun setShareButtonsVisible(show: Boolean) {
        if (show) {
            mShareCircle.visibility = View.VISIBLE
            mShareGroup.visibility = View.VISIBLE
        } else {
            mShareCircle.visibility = View.GONE
            mShareGroup.visibility = View.GONE
        }
    }

    companion object {
        fun start(context: Context, url: String, thumb: String?) {
            val intent = Intent(context, CardPreviewActivity::class.java)
            intent.putExtra("url", url)
            // The thumb extra is only put when it is non-null. Otherwise mThumbUrl reads null and
            // both share paths use the placeholder image.
            if (thumb != null) {
                intent.putExtra("thumb", thumb)
            }
            context.startActivity(intent)
        }
    }

}
