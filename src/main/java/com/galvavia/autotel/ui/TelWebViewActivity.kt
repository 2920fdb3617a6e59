/*
 * Shows a web page in a WebView, opened through the Launcher helpers, which pass the URL, title
 * and options as p_ intent extras. onCreate adds a missing scheme to the URL, turns on JavaScript,
 * turns off caching and clears cookies. It then loads the page either with a GET or with a POST
 * whose query string carries the p_state map and whose body carries the CommonParams values. When
 * p_show_action is set, a toolbar action flips the toggled field and posts the page again with
 * state 2 or 1.
 */
package com.galvavia.autotel.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.http.CommonParams
import com.galvavia.http.util.BasicNameValuePair
import com.galvavia.http.util.UrlEncodedUtils
import com.galvavia.autotel.webview.TelWebViewClient
import okhttp3.Cookie

class TelWebViewActivity : AtcBaseActivity() {

    /**
     * Flipped on each tap of the primary action; it starts false, so the first tap posts state 2.
     */
    private var toggled = false

    /**
     * Resolved on first access, which comes after setContentView in onCreate, so the view exists
     * by then.
     */
    private val webView: WebView by lazy { findViewById<WebView>(R.id.main_web_view) }

    companion object Launcher {
        /**
         * GET launch; the title extra is added only when it is non-null.
         */
        fun start(context: Context, url: String, title: String?, stickTitle: Boolean) {
            val intent = Intent(context, TelWebViewActivity::class.java)
            intent.putExtra("p_url", url)
            if (title != null) {
                intent.putExtra("p_title", title)
            }
            intent.putExtra("p_stick_title", stickTitle)
            context.startActivity(intent)
        }

        /**
         * Sets p_method to post so that onCreate posts, sends params as the serializable p_state
         * map, and uses showAction to enable the toggle button.
         */
        fun startWithPost(
            context: Context,
            url: String,
            title: String?,
            params: HashMap<String, String>,
            showAction: Boolean,
            stickTitle: Boolean
        ) {
            val intent = Intent(context, TelWebViewActivity::class.java)
            intent.putExtra("p_url", url)
            if (title != null) {
                intent.putExtra("p_title", title)
            }
            intent.putExtra("p_stick_title", stickTitle)
            intent.putExtra("p_state", params)
            intent.putExtra("p_show_action", showAction)
            intent.putExtra("p_method", "post")
            context.startActivity(intent)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_web)
        setSwipeBackEdgeSize(.1f)
        val stickTitle = intent.getBooleanExtra("p_stick_title", false)
        title = intent.getStringExtra("p_title")
        var url = intent.getStringExtra("p_url")
        if (!url.startsWith("http://")) {
            if (!url.startsWith("https://")) {
                url = "http://$url"
            }
        }
        if (intent.getBooleanExtra("p_horizontal", false)) {
            setSwipeBackEdgeSize(.1f)
        }
        // JavaScript on, zoom off and LOAD_NO_CACHE, so each load skips the cache.
        webView.settings.javaScriptEnabled = true
        webView.settings.builtInZoomControls = false
        webView.settings.setSupportZoom(false)
        webView.settings.setAppCacheEnabled(false)
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView.isHorizontalScrollBarEnabled = false
        webView.isVerticalScrollBarEnabled = false
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String) {
                // When stickTitle is false the title keeps the p_title value; otherwise each page
                // title that arrives replaces it.
                if (stickTitle) {
                    this@TelWebViewActivity.title = title
                }
                super.onReceivedTitle(view, title)
            }
        }
        // Clears all cookies before the first load.
        refreshCookies(webView, null)
        // A missing p_method means GET; any other value takes the POST branch.
        val method = intent.getStringExtra("p_method") ?: "get"
        if (method == "get") {
            webView.loadUrl(url)
        } else {
            // state params go into the query string, common params into the POST body
            val state: HashMap<String, String>? =
                intent.getSerializableExtra("p_state") as? HashMap<String, String>
            val params: MutableMap<String, String> = HashMap()
            if (state != null) {
                for ((key, value) in state.entries) {
                    params[key] = value
                }
            }
            val nvPairs: MutableList<BasicNameValuePair> = ArrayList()
            for ((key, value) in params.entries) {
                nvPairs.add(BasicNameValuePair(key, value))
            }
            val paramsStr = UrlEncodedUtils.format(nvPairs, "utf-8")
            val headers = CommonParams.create().params
            val headerPairs: MutableList<BasicNameValuePair> = ArrayList()
            for ((key, value1) in headers.entries) {
                headerPairs.add(BasicNameValuePair(key, value1))
            }
            val paramsStr2 = UrlEncodedUtils.format(headerPairs, "utf-8")
            val actualUrl = "$url?$paramsStr"
            webView.postUrl(actualUrl, paramsStr2?.toByteArray())
        }
        // Shows the loading HUD when each page starts, dismisses every HUD when it finishes, and
        // shows a warning with the URL when no app handles an external link.
        webView.webViewClient = object : TelWebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                showHUD("正在加载")
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                dismissAllHud()
            }

            override fun onExternalLinkFailed(view: WebView, url: String) {
                showWarningHud("没有找到能够处理链接$url 的应用页面")
            }
        }
        if (intent.getBooleanExtra("p_show_action", false)) {
            setPrimaryActionTextWithSize("切换", 14f)
            setPrimaryActionClickListener {
                // Example: the first tap sets toggled true and state 2; the second sets false and
                // state 1.
                toggled = !toggled
                val state: HashMap<String, String>? =
                    intent.getSerializableExtra("p_state") as? HashMap<String, String>
                // If p_state is absent, params stay empty and the query carries no state key.
                state?.put("state", if (toggled) "2" else "1")
                val params: MutableMap<String, String> = HashMap()
                if (state != null) {
                    for ((key, value) in state.entries) {
                        params[key] = value
                    }
                }
                val nvPairs: MutableList<BasicNameValuePair> = ArrayList()
                for ((key, value) in params.entries) {
                    nvPairs.add(BasicNameValuePair(key, value))
                }
                val paramsStr = UrlEncodedUtils.format(nvPairs, "utf-8")
                val headers = CommonParams.create().params
                val headerPairs: MutableList<BasicNameValuePair> = ArrayList()
                for ((key, value1) in headers.entries) {
                    headerPairs.add(BasicNameValuePair(key, value1))
                }
                val paramsStr2 = UrlEncodedUtils.format(headerPairs, "utf-8")
                // Unlike the first POST, this URL also carries plat=Android; the body is rebuilt
                // from a new CommonParams.create() call.
                val actualUrl = "$url?$paramsStr" + "&plat=Android"
                webView.postUrl(actualUrl, paramsStr2?.toByteArray())
            }
        }
    }

    private fun refreshCookies(webView: WebView, headers: List<Cookie>?) {
        if (webView.settings != null) {
            val cookieManager = CookieManager.getInstance()
            // API 21 and later: allows third-party cookies for this WebView, removes session and
            // persistent cookies, then flushes.
            if (Build.VERSION.SDK_INT >= 21) {
                cookieManager.setAcceptThirdPartyCookies(webView, true)
                cookieManager.setAcceptCookie(true)
                cookieManager.removeSessionCookies(null)
                cookieManager.removeAllCookies(null)
                cookieManager.flush()
            } else {
                // Older APIs need a CookieSyncManager instance before the removals are synced.
                CookieSyncManager.createInstance(this)
                cookieManager.setAcceptCookie(true)
                cookieManager.removeSessionCookie()
                cookieManager.removeAllCookie()
                CookieSyncManager.getInstance().sync()
            }
        }
        // The reload runs whether or not settings is null.
        webView.reload()
    }
}
