/*
 * Shows one WeChat visitor's profile and timestamped action records in a list, with bottom buttons
 * to chat, push the visitor to a colleague, or step to the next visitor. onContentCreated wires
 * the list and buttons and starts loadVisitor. Its CrmApi callback stores the result in the
 * fragment's visitor field and hands it to the adapter and the registered callback. updateViews
 * then decides which buttons and whether the bottom bar are shown. The adapter keeps its own
 * reference to the visitor and renders a header row followed by one row per section; pushing and
 * the event handler both read the stored visitor.
 */
package com.galvavia.autotel.ui.mm

import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.widget.AppCompatImageButton
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bumptech.glide.Glide
import com.cocosw.bottomsheet.BottomSheet
import com.coorchice.library.SuperTextView
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseFragment
import com.galvavia.autotel.base.trackClick
import com.galvavia.autotel.nim.NimSessionManager
import com.galvavia.autotel.support.bindView
import com.galvavia.autotel.ui.EmployeePicker
import com.galvavia.bean.BatchResult
import com.galvavia.bean.WechatVisitorDetail
import com.galvavia.display.IVisitorActionDisplayable
import com.galvavia.display.IWechatVisitorDisplayable
import com.galvavia.display.SectionTimeWrapper
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.User
import com.galvavia.model.manager.Colleague
import com.galvavia.widget.CircleImageView
import com.galvavia.widget.NumberAnimTextView
import com.galvavia.widget.taggroup.TagGroup
import com.maning.mndialoglibrary.MProgressDialog
import com.mikepenz.iconics.view.IconicsTextView
import com.zzwx.utils.DateFormatUtils
import org.json.JSONObject
import org.simple.eventbus.Subscriber

class WechatVisitorFragment : AtcBaseFragment() {

    /**
     * newInstance stores the config under the "params" key, which mVisitorConfig reads back, so
     * both places must use the same key.
     */
    companion object Factory {
        /**
         * Type of the header row at position 0; every other position gets the default type from
         * super, which onCreateViewHolder maps to RecordViewHolder.
         */
        private const val VIEW_TYPE_INFO = 1

        fun newInstance(config: VisitorConfig): WechatVisitorFragment {
            val fragment = WechatVisitorFragment()
            val params = Bundle()
            params.putParcelable("params", config)
            fragment.arguments = params
            return fragment
        }
    }

    private val mRecyclerView by bindView<RecyclerView>(R.id.visitor_recycler_view)
    private val mChatButton by bindView<AppCompatImageButton>(R.id.visitor_message)
    private val mPushButton by bindView<AppCompatImageButton>(R.id.visitor_push)
    private val mNextButton by bindView<AppCompatImageButton>(R.id.visitor_next)
    private val mBottomLayout by bindView<View>(R.id.bottom_container)

    private val mAdapter by lazy { VisitorAdapter() }
    /**
     * Last visitor returned by the API; null before the first successful load, or after a load
     * that returns null data.
     */
    private var visitor: IWechatVisitorDisplayable? = null
    /**
     * The !! throws if the fragment was built without the arguments bundle that newInstance sets.
     */
    private val mVisitorConfig by lazy { arguments!!.getParcelable<VisitorConfig>("params") }

    /**
     * Invoked after each load that returns non-null data, and again after the customer-changed
     * event edits the visitor.
     */
    private var visitorLoadedCallback: ((IWechatVisitorDisplayable) -> Unit)? = null

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_wechat_visitor, container, false)
    }

    override fun onContentCreated(view: View) {
        val layoutManager = LinearLayoutManager(mContext)
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        mRecyclerView.layoutManager = layoutManager
        mRecyclerView.adapter = mAdapter
        mChatButton.setOnClickListener {
            it.trackClick()
            mVisitorConfig.visitor
            // Chat starts only when the loaded visitor has a referer, which is passed to
            // NimSessionManager as the chat target.
            val referer = visitor?.referer
            referer?.let { it2 -> NimSessionManager.startP2pChat(mContext, it2) }
        }
        mPushButton.setOnClickListener {
            it.trackClick()
            // Only the first picked colleague is used; an empty selection does nothing.
            EmployeePicker.launch(mContext) { list ->
                val colleague = list.firstOrNull()
                colleague?.let {
                    showPushDialog(colleague)
                }
            }
        }
        // The config decides whether the next button exists at all; updateViews still hides it per
        // visitor when sessionId is blank.
        if (mVisitorConfig.showNext) {
            mNextButton.visibility = View.VISIBLE
            mNextButton.setOnClickListener {
                it.trackClick()
                // The current visitor's sessionId and time become the id and time of the next
                // load; before the first load, or with a null sessionId, the click does nothing.
                val sessionId = visitor?.sessionId
                if (sessionId != null) {
                    // A non-null sessionId implies visitor was non-null when it was read, which is
                    // what the !! depends on.
                    loadVisitor(sessionId, visitor!!.time)
                }
            }
        } else {
            mNextButton.visibility = View.GONE
        }
        // When the config carries no visitor, the current user's id is passed as the time
        // argument.
        loadVisitor(mVisitorConfig.visitorId, mVisitorConfig.visitor?.time ?: User.getInstance().id)
    }

    /**
     * Returns this so it can be chained after newInstance; setting it before the view is created
     * lets the first load reach it.
     */
    fun setCallback(callback: (IWechatVisitorDisplayable) -> Unit): WechatVisitorFragment {
        visitorLoadedCallback = callback
        return this
    }

    private fun loadVisitor(visitorId: String?, time: Long) {
        // A null id returns before showLoading, so the screen keeps whatever state it already
        // shows.
        if (visitorId == null) {
            return
        }
        showLoading()

        val api = CrmApi.getInstance()

        api.getWechatVisitor(visitorId, time, mVisitorConfig.query, object : ResponseCallback<IWechatVisitorDisplayable> {
            override fun onSuccess(data: IWechatVisitorDisplayable?) {
                // The field is replaced even with null, but the adapter is updated only for
                // non-null data, so the list keeps the old visitor while updateViews hides the
                // bar.
                visitor = data
                data?.let {
                    mAdapter.setVisitor(it)
                    visitorLoadedCallback?.invoke(data)
                }
                updateViews(data)
                showContent()
            }

            override fun onError(code: Int, msg: String?) {
                // On failure neither the visitor field nor the adapter changes.
                showErrorState("获取访客信息失败：$msg")
            }
        })
    }

    private fun updateViews(data: IWechatVisitorDisplayable?) {
        // Stays true unless at least one button is shown. With null data the buttons keep their
        // previous visibility, but the whole bar is hidden.
        var emptyBottom = true
        if (data != null) {
            if (data.referer?.trim()?.isNotEmpty() == true) {
                // The chat button needs both a non-blank referer and a lastVisitTime equal to the
                // current user's id.
                val canTalk = data.lastVisitTime == User.getInstance().id
                if (canTalk) {
                    mChatButton.visibility = View.VISIBLE
                    emptyBottom = false
                } else {
                    mChatButton.visibility = View.GONE
                }
            } else {
                mChatButton.visibility = View.GONE
            }
            // Pushing needs both name and phone after trimming; a phone of "  " trims to empty and
            // hides the button.
            if (data.visitorName?.trim()?.isNotEmpty() == true && data.phone?.trim()?.isNotEmpty() == true) {
                mPushButton.visibility = View.VISIBLE
                emptyBottom = false
            } else {
                mPushButton.visibility = View.GONE
            }
            if (mVisitorConfig.showNext && data.sessionId?.trim()?.isNotEmpty() == true) {
                mNextButton.visibility = View.VISIBLE
                emptyBottom = false
            } else {
                mNextButton.visibility = View.GONE
            }
        }
        if (emptyBottom) {
            mBottomLayout.visibility = View.GONE
        } else {
            mBottomLayout.visibility = View.VISIBLE
        }
    }

    private fun showPushDialog(colleague: Colleague) {
        // The title and the confirm item wrap text in a font tag that uses the highlight color
        // resource; Html.fromHtml turns this into styled text.
        BottomSheet.Builder(mContext).title(Html.fromHtml("推送给<font color='${getString(R.string.html_highlight_color)}'>${colleague.name}</font>？"))
                .titleTextSize(13f)
                .sheet(Menu.FIRST,
                        Html.fromHtml("<font color='${getString(R.string.html_highlight_color)}'>推送</font>"),
                        Gravity.CENTER)
                .divider()
                .sheet(-1, Html.fromHtml(getString(R.string.cancel_dialog)), Gravity.CENTER)
                .listener(DialogInterface.OnClickListener { _, which ->
                    when (which) {
                        // Menu.FIRST is the id of the confirm item; the cancel item's id -1
                        // matches no branch, so choosing it only closes the sheet.
                        Menu.FIRST -> {
                            pushToColleague(colleague)
                        }
                    }
                })
                .build()
                .show()
    }

    private fun pushToColleague(colleague: Colleague) {
        setLoadingText("正在推送")
        val api = CrmApi.getInstance()
        // The !! relies on a successful load having set visitor before the push button is used.
        api.addCustomerToGroup(visitor!!.key, colleague.id, object : ResponseCallback<BatchResult> {
            override fun onSuccess(data: BatchResult?) {
                // The progress dialog is dismissed on both success and error, before the snackbar
                // appears.
                MProgressDialog.dismissProgress()
                val errors = data?.getErrors()
                // A successful call can still report failures per entry. Each becomes name:error
                // and the entries are joined with ";"; two entries, the second with a null error,
                // give "A:x;B:".
                if (errors?.isNotEmpty() == true) {
                    val errorSet = errors.map { "${it.name}:${it.error ?: ""}" }
                    showSnackDark("推送错误：${errorSet.joinToString(";")}")
                } else {
                    showSnackSuccess("成功推送给${colleague.name}！")
                }
            }

            override fun onError(code: Int, msg: String?) {
                MProgressDialog.dismissProgress()
                showSnackError("推送失败：$msg($code)")
            }
        })
    }

    private inner class VisitorAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Separate from the fragment's visitor field; it is only ever set to non-null data through
         * setVisitor.
         */
        private var visitor: IWechatVisitorDisplayable? = null

        fun setVisitor(visitor: IWechatVisitorDisplayable) {
            this.visitor = visitor
            notifyDataSetChanged()
        }

        override fun getItemViewType(position: Int): Int {
            return when (position) {
                0 -> VIEW_TYPE_INFO
                else -> super.getItemViewType(position)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == VIEW_TYPE_INFO) {
                VisitorViewHolder(parent)
            } else {
                RecordViewHolder(parent)
            }
        }

        /**
         * One header plus one row per section: 3 sections give 4 rows. With no visitor, or null
         * sections, the count is 0.
         */
        override fun getItemCount() = visitor?.sections?.size?.plus(1) ?: 0

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder) {
                is VisitorViewHolder -> holder.bind(visitor!!)
                is RecordViewHolder -> {
                    // Subtracting 1 skips the header, so row 1 shows section 0.
                    holder.bind(visitor!!.sections[position - 1] as SectionTimeWrapper<IVisitorActionDisplayable>)
                }
            }
        }
    }

    private inner class VisitorViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(layoutInflater.inflate(R.layout.item_visitor, parent, false)) {
        /**
         * Each lookup runs once per holder and is cached for later binds of that recycled view.
         */
        private val iIconView by lazy { itemView.findViewById<CircleImageView>(R.id.visitor_icon) }
        private val iNicknameView by lazy { itemView.findViewById<TextView>(R.id.visitor_nickname) }
        private val iFollowedStatus by lazy { itemView.findViewById<SuperTextView>(R.id.visitor_followed_status) }
        private val iPhoneView by lazy { itemView.findViewById<TextView>(R.id.visitor_phone) }
        private val iHotView by lazy { itemView.findViewById<NumberAnimTextView>(R.id.visitor_hot) }
        private val iTagView by lazy { itemView.findViewById<TagGroup>(R.id.visitor_tag) }
        private val iFromView by lazy { itemView.findViewById<TextView>(R.id.visitor_from) }
        private val iOwnerView by lazy { itemView.findViewById<TextView>(R.id.visitor_owner) }

        fun bind(item: IWechatVisitorDisplayable) {
            // The nickname string is the image source passed to Glide. When it is empty, the
            // avatar_male resource is shown instead.
            if (!TextUtils.isEmpty(item.nickname)) {
                Glide.with(mContext)
                        .load(item.nickname)
                        .apply(com.bumptech.glide.request.RequestOptions())
                        .into(iIconView)
            } else {
                iIconView.setImageResource(R.mipmap.avatar_male)
            }
            iNicknameView.text = item.avatar

            // Only followStatus == 1 shows the followed state. Every other value shows not-followed.
            if (item.followStatus != 1) {
                val colorRed = getResColor(R.color.wechat_follow_state_not_followed)
                iFollowedStatus.setStrokeColor(colorRed)
                iFollowedStatus.setTextColor(colorRed)
                iFollowedStatus.setText("未跟进")
            } else {
                val colorGreen = getResColor(R.color.wechat_follow_state_followed)
                iFollowedStatus.setStrokeColor(colorGreen)
                iFollowedStatus.setTextColor(colorGreen)
                iFollowedStatus.setText("已跟进")
            }
            iPhoneView.text = item.phone
            // The duration is set before the number string, which here comes from openId.
            iHotView.setDuration(1000L)
            iHotView.setNumberString(item.openId)
            iTagView.setTags(item.tags)
            iFromView.text = item.location
            iOwnerView.text = item.source
        }
    }

    private inner class RecordViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(layoutInflater.inflate(R.layout.item_visitor_record, parent, false)) {

        private val iDateView by lazy { itemView.findViewById<TextView>(R.id.visitor_action_date) }
        private val iTimeView by lazy { itemView.findViewById<TextView>(R.id.visitor_action_time) }
        private val iActionIconView by lazy { itemView.findViewById<IconicsTextView>(R.id.visitor_action_icon) }
        private val iContentView by lazy { itemView.findViewById<TextView>(R.id.visitor_action) }
        private val iExtraTabView by lazy { itemView.findViewById<SuperTextView>(R.id.visitor_action_extra) }

        fun bind(item: SectionTimeWrapper<IVisitorActionDisplayable>) {
            // When the date is hidden its text is also cleared, so a recycled row carries no stale
            // date.
            if (item.showTime) {
                iDateView.visibility = View.VISIBLE
                // Pattern gives year, month and day with Chinese unit characters, followed by the
                // full weekday name.
                iDateView.text = DateFormatUtils.format(item.time, "yyyy年MM月dd日 EEEE")
            } else {
                iDateView.visibility = View.GONE
                iDateView.text = null
            }
            iTimeView.text = DateFormatUtils.format(item.data.time, "HH:mm")
            // The action's value is set as the text of an IconicsTextView, which renders it as an
            // icon.
            iActionIconView.text = item.data.action.value
            iContentView.text = item.data.content
            // The remark tag appears only when the remark is non-empty, and is cleared otherwise
            // for recycled rows.
            if (!TextUtils.isEmpty(item.data.remark)) {
                iExtraTabView.visibility = View.VISIBLE
                iExtraTabView.text = item.data.remark
            } else {
                iExtraTabView.visibility = View.GONE
                iExtraTabView.text = null
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @Subscriber(tag = "visitor_customer_changed")
    fun onEventUpdated(jsonObject: JSONObject) {
        // Acts only when the loaded visitor is a WechatVisitorDetail; a null visitor or another
        // type is ignored.
        val wechatVisitor = visitor as? WechatVisitorDetail
        wechatVisitor?.let {
            // optString returns an empty string for a missing key, so an absent field overwrites
            // the stored value with "".
            it.setContact(jsonObject.optString("contact"))
            it.setEntName(jsonObject.optString("entname"))
            it.setRawPhone(jsonObject.optString("phone"))
            // Listeners get the same edited object; the adapter is not notified here.
            visitorLoadedCallback?.invoke(wechatVisitor)
        }
    }
}
