/*
 * Displays one customer company's details as labelled rows and lets column settings from the
 * server hide rows. onContentCreated binds the views, reads the company id and team flag from the
 * arguments, and then starts two requests: the column settings through loadFieldVisibility and the
 * details through loadCompanyInfo. Each details response fills every row through bindField,
 * applies the stored column map if it has entries, and then rebuilds the extra field rows on the
 * UI thread. A "customer_state_changed" event fetches the details again, but not the column
 * settings.
 */
package com.galvavia.autotel.ui.customer.detail

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseFragment
import com.galvavia.autotel.support.bindView
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.base.BaseListModel
import com.galvavia.model.company.CompanyColumn
import com.galvavia.model.company.CompanyDetail
import com.galvavia.model.company.CompanyOption
import com.galvavia.support.TimeUtils
import com.zzwx.utils.DateFormatUtils
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

/**
 * 客户管理 - 客户详情 - 客户信息
 *
 */
class FragmentInfo : AtcBaseFragment(), ResponseCallback<CompanyDetail> {

    override fun shouldHandleBack(): Boolean = false

    private lateinit var addrLinView: LinearLayout
    private lateinit var categoryLinView: LinearLayout
    private lateinit var groupLinView: LinearLayout
    private lateinit var areaLinView: LinearLayout
    private lateinit var layoutSource: LinearLayout
    private lateinit var layoutFollow: LinearLayout
    private lateinit var layoutCallState: LinearLayout
    private lateinit var extraViewContainer: LinearLayout
    private lateinit var typeLinView: LinearLayout
    private lateinit var repLinView: LinearLayout
    private lateinit var websiteLinView: LinearLayout
    private lateinit var fundLinView: LinearLayout
    private lateinit var dateLinView: LinearLayout
    private lateinit var stateView: TextView
    private lateinit var companyNameView: TextView
    private lateinit var callStateView: TextView

    private lateinit var sourceView: TextView
    private lateinit var areaView: TextView
    private lateinit var scopeView: TextView
    private lateinit var addressView: TextView
    private lateinit var industryView: TextView
    private lateinit var lerepView: TextView
    private lateinit var websiteView: TextView
    private lateinit var followStateView: TextView
    private lateinit var fundView: TextView
    private lateinit var foundDate: TextView
    /**
     * Unlike the other views, these two are not looked up in onContentCreated; they come from
     * bindView delegates.
     */
    private val layoutCustomerDetailInfoTvOther: TextView by bindView(R.id.layout_customer_detail_info_tv_other)
    private val layoutCustomerDetailInfoTvGroup: TextView by bindView(R.id.layout_customer_detail_info_tv_group)
    /**
     * Read lazily from the arguments that newInstance sets, with 0 if the key is missing; this
     * throws if the fragment has no arguments bundle at all.
     */
    private val isTeam: Int by lazy {
        arguments!!.getInt("isTeam", 0)
    }

    private var companyId: Long = 0

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.layout_customer_detail_info, container, false)
    }

    override fun onContentCreated(view: View) {
        extraViewContainer = view.findViewById(R.id.layout_customer_detail_lin_add)
        typeLinView = view.findViewById(R.id.layout_customer_detail_info_lin_other)
        layoutCallState = view.findViewById<LinearLayout>(R.id.layout_customer_detail_layout_call_state)
        layoutSource = view.findViewById(R.id.layout_customer_detail_layout_source)
        scopeLinView = view.findViewById(R.id.layout_customer_detail_info_lin_scope)
        addrLinView = view.findViewById(R.id.layout_customer_detail_info_lin_address)
        websiteLinView = view.findViewById(R.id.layout_customer_detail_info_lin_website)
        dateLinView = view.findViewById(R.id.layout_customer_detail_info_lin_date)
        fundLinView = view.findViewById(R.id.layout_customer_detail_info_lin_fund)
        repLinView = view.findViewById(R.id.layout_customer_detail_info_lin_rep)
        categoryLinView = view.findViewById(R.id.layout_customer_detail_info_lin_category)
        areaLinView = view.findViewById(R.id.layout_customer_detail_info_lin_area)
        groupLinView = view.findViewById(R.id.layout_customer_detail_info_layout_group)
        companyNameView = view.findViewById(R.id.layout_customer_detail_info_tv_ent_name)
        stateView = view.findViewById(R.id.layout_customer_detail_info_tv_state)
        callStateView = view.findViewById(R.id.layout_customer_detail_info_tv_call_state)
        sourceView = view.findViewById(R.id.layout_customer_detail_info_tv_source)
        areaView = view.findViewById(R.id.layout_customer_detail_info_tv_area)
        lerepView = view.findViewById(R.id.layout_customer_detail_info_tv_rep)
        fundView = view.findViewById(R.id.layout_customer_detail_info_tv_fund)
        foundDate = view.findViewById(R.id.layout_customer_detail_info_tv_date)
        websiteView = view.findViewById(R.id.layout_customer_detail_info_tv_website)
        addressView = view.findViewById(R.id.layout_customer_detail_info_tv_address)
        scopeView = view.findViewById(R.id.layout_customer_detail_info_tv_scope)
        industryView = view.findViewById(R.id.layout_customer_detail_info_tv_category)
        followStateView = view.findViewById(R.id.layout_customer_detail_info_tv_follow)
        layoutFollow = view.findViewById(R.id.layout_customer_detail_info_layout_follow)
        // Must be set before loadCompanyInfo runs. It is 0 if "cid" is missing.
        companyId = arguments!!.getLong("cid")
        loadFieldVisibility()
        loadCompanyInfo()
    }

    private fun loadCompanyInfo() {
        CrmApi.getInstance().getCompanyInfo(companyId, isTeam, this)
    }

    override fun onSuccess(response: CompanyDetail?) {
        // The name and registration state are set even when null and are never hidden by
        // bindField. stateView's visibility is set only by applyFieldVisibility.
        companyNameView.text = response?.companyName
        stateView.text = response?.registerState
        bindField(response?.category, industryView, categoryLinView)
        bindField(response?.source, sourceView, layoutSource)
        // If both province and city are null, this builds " ", which trims to empty, so bindField
        // hides the area row. Province "A" with a null city gives "A ", which is shown.
        bindField("${response?.province ?: ""} ${response?.city ?: ""}", areaView, areaLinView)
        bindField(response?.legalRep, lerepView, repLinView)
        bindField(response?.regCapital, fundView, fundLinView)
        bindField(response?.establishDateText, foundDate, dateLinView)
        bindField(response?.website, websiteView, websiteLinView)
        bindField(response?.other, layoutCustomerDetailInfoTvOther, typeLinView)
        bindField(response?.groups, layoutCustomerDetailInfoTvGroup, groupLinView)
        bindField(response?.address, addressView, addrLinView)
        bindField(response?.scope, scopeView, scopeLinView)
        bindField(response?.followState?.name, followStateView, layoutFollow)
        bindField(response?.state2?.label, callStateView, layoutCallState)
        // While no column settings have arrived, the map is empty and every row with text stays
        // visible. When the settings arrive later, loadFieldVisibility applies them itself.
        if (fieldVisibility.isNotEmpty()) applyFieldVisibility()
        // activity is checked once before posting and again when the runnable runs, because the
        // activity can start finishing in between.
        activity?.takeUnless { it.isFinishing }?.runOnUiThread {
            activity?.takeUnless { it.isFinishing }?.let {
                renderExtraFields(response?.fields)
            }
        }
    }

    /**
     * The error code and message are both put into the error text, even when message is null.
     */
    override fun onError(errorCode: Int, message: String?) {
        showErrorState("code:$errorCode！$message")
    }

    /**
     * This sets a row to VISIBLE whenever it has text, while applyFieldVisibility hides rows that
     * the column settings turn off. Both requests run at once, so the column settings are applied
     * again after each details response.
     */
    private fun bindField(text: CharSequence?, textView: TextView?, container: View?) {
        // trim makes text that is only whitespace count as empty. A null text also counts as
        // empty, so its row is hidden.
        if (!TextUtils.isEmpty(text?.trim())) {
            container?.visibility = View.VISIBLE
            textView?.text = text
        } else {
            container?.visibility = View.GONE
            textView?.text = ""
        }
    }

    /**
     * Delivered on the main thread. isUpdate is ignored, and any value reloads the details.
     */
    @Subscriber(tag = "customer_state_changed", mode = ThreadMode.MAIN)
    fun onEventUpdated(isUpdate: Boolean) {
        loadCompanyInfo()
    }

    companion object {

        /**
         * This is the only shown way to supply the "cid" and "isTeam" arguments that
         * onContentCreated and isTeam need.
         */
        fun newInstance(cid: Long, isTeam: Int): FragmentInfo {
            return FragmentInfo().apply {
                this.arguments = Bundle().apply {
                    putLong("cid", cid)
                    putInt("isTeam", isTeam)
                }
            }
        }
    }

    /**
     * Maps a column name to whether that column should be shown. Only loadFieldVisibility fills
     * it, and applyFieldVisibility reads it. An empty map means no settings have been loaded.
     */
    val fieldVisibility: MutableMap<String, Boolean> = HashMap()

    /**
     * Assigned in onContentCreated together with the other row containers, although it is declared
     * here.
     */
    private lateinit var scopeLinView: LinearLayout
    override fun onDestroyView() {
        super.onDestroyView()

    }

    private fun loadFieldVisibility() {
        CrmApi.getInstance().getCompanyList(object : ResponseCallback<BaseListModel<CompanyColumn>> {
            override fun onSuccess(response: BaseListModel<CompanyColumn>) {
                // An empty list leaves the earlier map and the current row visibility unchanged.
                if (response.items.isNotEmpty()) {
                    fieldVisibility.clear()
                    for (item in response.items) {
                        // Only show == 1 makes a column visible. Any other value stores false.
                        fieldVisibility[item.name] = item.show == 1
                    }
                    applyFieldVisibility()
                }
            }

            // Errors are ignored, so the map stays empty and only the has-text rule from bindField
            // decides which rows are visible.
            override fun onError(errorCode: Int, message: String?) {
            }
        })
    }

    private fun applyFieldVisibility() {
        // A key that is missing or false hides its row. These lines only ever set GONE, so a row
        // stays visible only if bindField made it visible and its column is on.
        if (fieldVisibility["所属地区"] != true) areaLinView.visibility = View.GONE
        if (fieldVisibility["所属行业"] != true) categoryLinView.visibility = View.GONE
        if (fieldVisibility["法人"] != true) repLinView.visibility = View.GONE
        if (fieldVisibility["注册资本"] != true) fundLinView.visibility = View.GONE
        if (fieldVisibility["成立时间"] != true) dateLinView.visibility = View.GONE
        if (fieldVisibility["企业网址"] != true) websiteLinView.visibility = View.GONE
        if (fieldVisibility["企业地址"] != true) addrLinView.visibility = View.GONE
        if (fieldVisibility["经营范围"] != true) scopeLinView.visibility = View.GONE
        if (fieldVisibility["经营范围"] != true) scopeLinView.visibility = View.GONE
        // Unlike the rows, the state view is set both ways, so only a true entry shows it,
        // whatever its text is.
        stateView.visibility = if (fieldVisibility["经营状态"] == true) View.VISIBLE else View.GONE
        if (fieldVisibility["公司类型"] != true) typeLinView.visibility = View.GONE
    }

    private fun renderExtraFields(fields: ArrayList<CompanyOption>?) {
        // Clearing first keeps a reload from adding a second copy of every extra row.
        extraViewContainer.removeAllViews()
        fields?.let {
            for (f in fields) {
                // Fields with an empty value get no row. This also keeps empty strings away from
                // isDigitsOnly, which returns true for them.
                if (!TextUtils.isEmpty(f.value)) {
                    // It is inflated without a parent, so its layout params come from the
                    // LayoutParams passed to addView below.
                    val item = LayoutInflater.from(activity).inflate(R.layout.layout_company_field, null) as LinearLayout
                    //插入额外内容
                    val textView = item.findViewById<TextView>(R.id.layout_customer_detail_item_tv_value)
                    val titleView = item.findViewById<TextView>(R.id.layout_customer_detail_item_tv_title)

                    //日期 时间戳
                    if (f.type == 3 && TextUtils.isDigitsOnly(f.value)) {
                        textView.text = f.value.toLong().let {
                            TimeUtils.formatTimestamp(it * 1000, "yyyy-MM-dd")
                        }
                    } else {
                        textView.text = f.value
                    }
                    titleView.text = f.name
                    val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    // Adds an 8 dp top margin, converted to pixels, between stacked extra rows.
                    layoutParams.topMargin = TimeUtils.convertDpToPx(activity!!, 8)
                    extraViewContainer.addView(item, layoutParams)
                }
            }
        }
    }

}
