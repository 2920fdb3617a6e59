/*
 * Shows a web page in a WebView beneath a chip input of chosen colleagues. newInstance packs the
 * URL, request method, optional extra form parameters and optional preselected colleagues into the
 * arguments. onContentCreated turns those colleagues into chips, configures the WebView, and then
 * either loads the URL or posts it through postForm. Tapping the chip input's button opens
 * EmployeePicker; its result replaces the chips and posts the page again. postForm merges the
 * stored parameters with a deptId or employeeId taken from the first chosen entry.
 */
package com.galvavia.autotel.ui.fragment

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseFragment
import com.galvavia.autotel.support.bindView
import com.galvavia.autotel.ui.EmployeePicker
import com.galvavia.autotel.webview.TelWebViewClient
import com.galvavia.http.CommonParams
import com.galvavia.http.util.BasicNameValuePair
import com.galvavia.http.util.UrlEncodedUtils
import com.galvavia.model.manager.Colleague
import com.galvavia.support.TimeUtils
import com.galvavia.widget.chipview.ChipsInput
import com.zzwx.log.Logger

class FragmentWebStatistics : AtcBaseFragment() {

    private val mWebView: WebView by bindView(R.id.main_web_view)

    private val mChipInput: ChipsInput by bindView(R.id.chip_input)

    companion object Factory {
        private const val ARGUMENT_URL = "p_url"
        private const val ARGUMENT_REQUEST_METHOD = "p_method"
        private const val ARGUMENT_REQUEST_STATE = "p_state"
        private const val ARGUMENT_SELECTED_COLLEAGUE = "p_s_c"

        // method decides how onContentCreated loads the page. params is copied into every posted
        // query, and selected seeds both the chips and the first post.
        fun newInstance(url: String, params: HashMap<String, String>?, method: String, selected : java.util.ArrayList<Colleague>?): FragmentWebStatistics {
            val args = Bundle()
            args.putString(ARGUMENT_URL, url)
            args.putString(ARGUMENT_REQUEST_METHOD, method)
            if (params!=null) {
                args.putSerializable(ARGUMENT_REQUEST_STATE, params)
            }
            if (selected!=null) {
                args.putSerializable(ARGUMENT_SELECTED_COLLEAGUE, selected)
            }
            val fragment = FragmentWebStatistics()
            fragment.arguments = args
            return fragment
        }
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.layout_statistics_chars, container, false)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onContentCreated(view: View) {
        val  url= arguments?.getString(ARGUMENT_URL)
        val  selectedColleague= arguments?.getParcelableArrayList<Colleague>(ARGUMENT_SELECTED_COLLEAGUE)
        val  selectedModels : MutableList<ColleagueChipItem> = ArrayList()
        if (selectedColleague!=null) {
            for (c in selectedColleague) {
                selectedModels.add(ColleagueChipItem(c))
            }
        }
        val selectedDatas = selectedModels

        // The picker callback rebuilds every chip from the returned members, so earlier chips are
        // replaced rather than added to, and the page is then posted again for the new choice.
        mChipInput.setOnButtonClickListener(View.OnClickListener {
            EmployeePicker.launch(activity!!, true) { members ->
                val models : MutableList<ColleagueChipItem> = ArrayList()
                for (c in members) {
                    models.add(ColleagueChipItem(c))
                }
                mChipInput.setChips(models)
                postForm(url, members)
            }
        })
        mChipInput.setChips(selectedDatas)

        // JavaScript is on, zoom and scroll bars are off, and with app cache disabled and
        // LOAD_NO_CACHE each load is fetched from the network.
        val settings = mWebView.settings
        settings.javaScriptEnabled = true
        mWebView.settings.builtInZoomControls = false
        mWebView.settings.setSupportZoom(false)
        mWebView.settings.setAppCacheEnabled(false)
        mWebView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        mWebView.isHorizontalScrollBarEnabled = false
        mWebView.isVerticalScrollBarEnabled = false
        mWebView.webChromeClient = WebChromeClient()
        // Called with an empty list before any load is issued.
        TimeUtils.resetWebCookies(mWebView, emptyList())
        // A missing method counts as "get". The comparison is case-sensitive, so "GET" takes the
        // post path.
        if ((arguments?.getString(ARGUMENT_REQUEST_METHOD)?:"get") == "get")
            mWebView.loadUrl(url)
        else
            postForm(url, selectedColleague)
        // 加载状态与错误提示
        mWebView.webViewClient = object : TelWebViewClient() {

            // The loading message is shown when a page starts, and showContent is called once it
            // finishes.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                showMessage("正在加载")
                super.onPageStarted(view, url, favicon)
            }
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                showContent()
            }
            // The failing URL is reported in a snackbar.
            override fun onExternalLinkFailed(view: WebView, url: String) {
                showSnackError("没有找到能够处理链接$url 的应用页面")
            }

        }
    }



    /**
     * The stored params plus the chosen member become the URL's query string, while CommonParams
     * become the url-encoded request body.
     */
    private fun postForm(url: String?, selected : List<Colleague>?){
        val args = arguments
        val state = args?.getSerializable(ARGUMENT_REQUEST_STATE)
        // Anything other than a HashMap under the key is ignored. The map is copied, so the stored
        // argument is not changed by the additions below.
        val stateParams = if (state is HashMap<*, *>) state as HashMap<String, String>? else null
        val up: HashMap<String, String> = if (stateParams!=null) HashMap(stateParams) else HashMap()
        if (selected!=null && selected.isNotEmpty()) {
            // Only the first entry is used: a department adds deptId, and anyone else adds
            // employeeId. For example, stored {type=1} and colleague id 42 give a query holding
            // type=1 and employeeId=42.
            val colleague = selected[0]
            if (colleague.isDepartment) {
                up["deptId"] = colleague.id.toString()
            } else {
                up["employeeId"] = colleague.id.toString()
            }
        }
        val postParams = up.entries.map { e -> BasicNameValuePair(e.key, e.value) }
        val postParamsContent = UrlEncodedUtils.format(postParams, "utf-8")
        val params = CommonParams.create()
        val params_temp = ArrayList<BasicNameValuePair>()
        for (e in params.params.entries) {
            params_temp.add(BasicNameValuePair(e.key, e.value))
        }
        val param = UrlEncodedUtils.format(params_temp, "utf-8")
        Logger.d("param: $param")
        // The "?" is always appended, so with no params the URL ends in a bare "?".
        val h5Url = "$url?$postParamsContent"
        // Kotlin's toByteArray encodes the body as UTF-8.
        mWebView.postUrl(h5Url, param?.toByteArray())
    }
}
