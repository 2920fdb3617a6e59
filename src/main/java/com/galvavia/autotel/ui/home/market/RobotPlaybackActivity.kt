/*
 * Shows one robot-called customer: the call transcript, phone number and duration, recordings,
 * customer type, owner and push state. It also lets the user claim the customer, push it to a
 * colleague, change its type or step to the next customer. onCreate wires the views and click
 * handlers and then calls loadRobotCall. That call's response fills the shared fields (customerId,
 * saleCustomerId, targetTel, the record URLs, pushed) that every later action reads. Claiming runs
 * loadCustomer and then loadContact before opening WorkActivity, while pushing and retyping send
 * saleCustomerId to CrmApi. Paging works only when launched through startWithItem: each load keeps
 * the server's next id in pendingCustomerId and advances position, which sets the page number of
 * the following request.
 */
package com.galvavia.autotel.ui.home.market

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ScrollView
import com.cocosw.bottomsheet.BottomSheet
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.autotel.base.trackClick
import com.galvavia.autotel.ui.EmployeePicker
import com.galvavia.autotel.ui.WorkActivity
import com.galvavia.capsule.MarketFilterOptions
import com.galvavia.common.TeleStorage
import com.galvavia.display.ITaskCalledDisplayable
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.RequestListener
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.User
import com.galvavia.model.base.BaseListModel
import com.galvavia.model.company.CompanyContact
import com.galvavia.model.salescat.CustomerDetail
import com.galvavia.model.salescat.ImportResult
import com.galvavia.model.salescat.IntentCustomerType
import com.galvavia.model.salescat.Interaction
import com.galvavia.model.salescat.KeywordScore
import com.galvavia.model.salescat.SuccessItem
import com.galvavia.support.DurationFormatter
import com.galvavia.support.FileDownloader
import com.galvavia.support.SupportHelper.AppSettings
import com.galvavia.widget.AudioPlayerDialog
import com.galvavia.widget.recyclerview.CommonAdapter
import com.galvavia.widget.recyclerview.base.ViewHolder
import com.zzwx.utils.DateFormatUtils
import com.galvavia.support.TimeUtils
import org.simple.eventbus.EventBus
import java.io.File
import java.util.ArrayList

class RobotPlaybackActivity : AtcBaseActivity() {
    private val mScrollView: ScrollView by lazy { findViewById<ScrollView>(R.id.robot_customer_scroll_view) }
    private val targetTelLabel: AppCompatTextView by lazy { findViewById<AppCompatTextView>(R.id.robot_customer_tel_label) }
    private val durationLabel: AppCompatTextView by lazy { findViewById<AppCompatTextView>(R.id.robot_customer_duration_label) }
    private val contentLabel: AppCompatTextView by lazy { findViewById<AppCompatTextView>(R.id.robot_customer_content_label) }
    private val customerTypeLayout: View by lazy { findViewById<View>(R.id.robot_customer_type_layout) }
    private val indicatorView: View by lazy { findViewById<View>(R.id.robot_customer_type_indicator) }
    private val mRecyclerView: RecyclerView by lazy { findViewById<RecyclerView>(R.id.robot_customer_recycler) }
    private val mPlayRecordView: View by lazy { findViewById<View>(R.id.robot_customer_play_record) }
    private val customerTypeView: AppCompatTextView by lazy { findViewById<AppCompatTextView>(R.id.robot_customer_type) }
    private val mOwnerView: AppCompatTextView by lazy { findViewById<AppCompatTextView>(R.id.robot_customer_owner) }
    private val mReceiverView: AppCompatTextView by lazy { findViewById<AppCompatTextView>(R.id.robot_customer_receiver) }
    private val mCallView: View by lazy { findViewById<View>(R.id.robot_customer_call) }
    private val mPushView: View by lazy { findViewById<View>(R.id.robot_customer_push) }
    private val mNextView: View by lazy { findViewById<View>(R.id.robot_customer_next) }
    /**
     * Defaults to 1 when the extra is absent; it is only read when hasNext is true, to derive the
     * page number.
     */
    private val pageSize: Int by lazy { intent.getIntExtra("pageSize", 1) }
    /**
     * Passed unchanged to getTaskDetail with every load, so the next customer comes from the same
     * filtered list.
     */
    private val options: MarketFilterOptions? by lazy { intent.getSerializableExtra("opt") as? MarketFilterOptions }
    /**
     * True only when launched through startWithItem; it enables page numbers in requests and keeps
     * the next button usable.
     */
    private val hasNext: Boolean by lazy { intent.getBooleanExtra("params_next", false) }

    private var audioPlayerDialog: AudioPlayerDialog? = null

    /**
     * Index of the shown customer in the caller's list: read from the intent in onCreate (default
     * 1) and incremented after each successful load.
     */
    private var position: Int = 0

    private var customerId: String? = null
    /**
     * Id of the following customer returned by the last load; reloadCustomer loads it when the
     * next button is pressed.
     */
    private var pendingCustomerId: String? = null
    /**
     * Phone number of the called contact; loadContact matches it exactly against the customer's
     * contacts.
     */
    private var targetTel: String? = null
    /**
     * Set from pushState; it decides the receiver label, the unread event and whether type id 0 is
     * offered in the type menu.
     */
    private var pushed = false

    private var chatAdapter: CommonAdapter<Interaction>? = null
    private val chatItems = ArrayList<Interaction>()

    /**
     * The two record URLs come from the last load; when both are empty the play button is hidden.
     */
    private var fullRecordUrl: String? = null
    private var userRecordUrl: String? = null

    private var category: String? = null

    // id used when pushing the customer, changing its type and reporting the unread state
    private var saleCustomerId: String? = null
    /**
     * Read once when the activity is constructed; it is used both for the type label and for the
     * type menu.
     */
    private val customerTypes = TeleStorage.instance.getCustomerTypes()


    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_robot_customer)
        val name = intent.getStringExtra("name")
        // Uses the launcher's name, falling back to a fixed default title when it is empty;
        // loadRobotCall later replaces it with the company name.
        setTitle(if (TextUtils.isEmpty(name)) "客户信息" else name)

        // Opens follow tracking for the loaded customer; before the first load sets customerId the
        // click does nothing.
        setPrimaryActionClickListener {
            customerId?.let {
                FollowTrackActivity.start(this, it)
            }
        }
        position = intent.getIntExtra("position", 1)
        // The list sits inside mScrollView, so nested scrolling is turned off and the outer
        // ScrollView does all scrolling.
        mRecyclerView.setNestedScrollingEnabled(false)
        mRecyclerView.setLayoutManager(LinearLayoutManager(this))
        mRecyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Adds a 1dp gap above every item except the first.
                if (parent.getChildAdapterPosition(view) > 0) {
                    outRect.top = TimeUtils.convertDpToPx(this@RobotPlaybackActivity, 1)
                }
            }
        })
        chatAdapter = object : CommonAdapter<Interaction>(this, R.layout.item_robot_chat_receive, chatItems) {
            override fun convert(holder: ViewHolder, t: Interaction, position: Int) {
                // Only the first message shows a time label, formatted from that message's time.
                if (position == 0) {//first item
                    holder.setVisible(R.id.chat_time_label, true)
                    holder.setText(R.id.chat_time_label, DurationFormatter.formatIsoTime(t.time))
                } else {
                    holder.setVisible(R.id.chat_time_label, false)
                }
                // Lines whose role is "human" go into the receive layout; every other role goes
                // into the send layout.
                val isTextSend = "human" == t.role
                holder.setVisible(R.id.chat_send_layout, !isTextSend)
                holder.setVisible(R.id.chat_receive_layout, isTextSend)
                if ("human" == t.role) {
                    holder.setText(R.id.chat_receive_label, t.text ?: "-----")
                } else {
                    holder.setText(R.id.chat_send_label, t.text)
                }
                // Maps the message status to a label and avatar; any status not listed yields a
                // null label, so the match line is hidden and the neutral avatar is shown.
                val matchMap = mapOf(
                    "faq" to Pair("FAQ", R.drawable.ic_satuation_faq),
                    "affirmative" to Pair("肯定语境", R.drawable.ic_satuation_affirmative),
                    "end" to Pair("结束语境", R.drawable.ic_satuation_end),
                    "reply" to Pair("重复语境", R.drawable.ic_satuation_repeat),
                    "negation" to Pair("否定语境", R.drawable.ic_satuation_negative)
                )

                // For example, status "faq" with ai word "price" and score 0.87 gives
                // "FAQ：【price】分数：【87】"; status "faq" with no word gives just "FAQ".
                val matchStr = formatMatchText(matchMap[t.status]?.first, t.ai)
                if (!TextUtils.isEmpty(matchStr)) {
                    holder.setVisible(R.id.chat_match_label, true)
                    holder.setText(R.id.chat_match_label, Html.fromHtml(matchStr))
                    // A non-empty match string only arises when the status is a key of matchMap,
                    // so this lookup finds an entry.
                    holder.setImageResource(R.id.chat_receive_avatar, matchMap[t.status]!!.second)
                } else {
                    holder.setVisible(R.id.chat_match_label, false)
                    holder.setImageResource(R.id.chat_receive_avatar, R.drawable.ic_satuation_nothing)
                }
            }
        }
        mRecyclerView.setAdapter(chatAdapter)
        mCallView.setOnClickListener {
            it.trackClick()
            loadCustomer()
        }

        mNextView.setOnClickListener {
            it.trackClick()
            reloadCustomer()
        }

        mPushView.setOnClickListener {
            it.trackClick()
            // Only the first picked member receives the push.
            EmployeePicker.launch(this) { members -> pushToUser(saleCustomerId!!, members[0].id) }
        }

        mPlayRecordView.setOnClickListener {
            it.trackClick()
            showAudioMenu()
        }
        customerTypeLayout.setOnClickListener {
            it.trackClick()
            showCustomerTypeMenu()
        }
        // This local shadows the field; loadRobotCall stores the id into the field itself.
        val customerId = intent.getStringExtra("id")
        loadRobotCall(customerId)
    }

    private fun showAudioMenu() {
        BottomSheet.Builder(this)
            .title("播放录音")
            .titleTextSize(14f)
            .apply {
                // Each play option appears only when its URL is present; the cancel entry has id
                // 0, which the listener ignores.
                if (!TextUtils.isEmpty(fullRecordUrl)) {
                    sheet(1, "播放完整录音", Gravity.CENTER)
                }
                if (!TextUtils.isEmpty(userRecordUrl)) {
                    sheet(2, "播放用户录音", Gravity.CENTER)
                }
            }
            .divider()
            .sheet(0, Html.fromHtml("<font color='#666666'>取消</font>"), Gravity.CENTER)
            .listener { _, which ->
                when (which) {
                    // Ids 1 and 2 match the sheets added above for the full and user recordings.
                    1 -> playRecord(fullRecordUrl)
                    2 -> playRecord(userRecordUrl)
                }
            }
            .build().show()
    }

    private fun playRecord(url: String?) {
        if (!TextUtils.isEmpty(url)) {
            downloadAndPlay(url!!)
        }
    }

    private fun loadCustomer() {
        showHUD("领取客户中...")
        // Claiming uses the same endpoint as pushToUser, with the current user as the target.
        CrmApi.getInstance().getEmployeeTaskStats(saleCustomerId!!, User.getInstance().id, object : ResponseCallback<ImportResult> {
            override fun onSuccess(p0: ImportResult) {
                // Errors are checked first and only the first error's message is shown, even if
                // some items also succeeded.
                if (p0.errorList != null && p0.errorList.isNotEmpty()) {
                    resetAndShowErrorSnack(p0.errorList[0].error)
                    return
                }
                if (p0.successList != null && p0.successList.isNotEmpty()) {
                    // Only the first success item is used to look up contacts.
                    loadContact(p0.successList.first())
                    return
                }
                resetAndShowErrorSnack("领取客户失败！")
            }

            override fun onError(code: Int, error: String?) {
                resetAndShowErrorSnack("领取客户失败:$error")
            }

        })
    }

    private fun loadContact(salePushSuccess: SuccessItem) {
        showHUD("获取联系人")
        CrmApi.getInstance().getContacts(
            salePushSuccess.customerId.toLong(),
            0, object : ResponseCallback<BaseListModel<CompanyContact>?> {
                override fun onSuccess(t: BaseListModel<CompanyContact>?) {
                    // Picks the first contact whose tel equals targetTel exactly; without a match
                    // the user sees an error instead of opening WorkActivity.
                    val contact = t?.items?.find { contact ->
                        contact.tel == targetTel
                    }
                    contact?.let {
                        dismissAllHud()
                        WorkActivity.start(this@RobotPlaybackActivity, salePushSuccess.customerId.toLong(), it)
                    } ?: run {
                        resetAndShowErrorSnack("联系电话${targetTel}不在客户联系人中")
                    }
                }

                override fun onError(code: Int, error: String?) {
                    resetAndShowErrorSnack("获取客户联系人失败:$error")
                }
            }
        )
    }

    private fun loadRobotCall(customerId: String) {
        this.customerId = customerId
        showLoadingHud()
        // For example, position 25 with pageSize 10 requests page 3; when not paging the page
        // number is sent as null.
        val pageNum = if (hasNext) {
            position / pageSize + 1
        } else {
            null
        }
        CrmApi.getInstance().getTaskDetail(customerId, pageNum, options, object : ResponseCallback<CustomerDetail> {
            @SuppressLint("SetTextI18n")
            override fun onSuccess(robotCall: CustomerDetail?) {
                hideProgressHud()
                if (robotCall == null) {
                    return
                }
                // The next id is kept only while paging; otherwise the next button is hidden, and
                // nothing in this class shows it again.
                if (!TextUtils.isEmpty(robotCall.customer.next) && hasNext) {
                    pendingCustomerId = robotCall.customer.next
                } else {
                    mNextView.setVisibility(View.GONE)
                }

                setTitle(if (TextUtils.isEmpty(robotCall.customer.entname)) "客户信息" else robotCall.customer.entname)
                // A null interaction list leaves the previous transcript on screen.
                robotCall.interactions?.let {
                    chatItems.clear()
                    chatItems.addAll(it)
                    chatAdapter?.notifyDataSetChanged()
                }
                targetTel = robotCall.customer.tel
                val duration = DurationFormatter.format(robotCall.customer.duration.toLong())
                targetTelLabel.text =
                        Html.fromHtml("电话：<font color='${resources.getString(R.string.html_highlight_color)}'>${robotCall.customer.tel}</font>")
                durationLabel.text =
                        Html.fromHtml("时长：<font color='${resources.getString(R.string.html_highlight_color)}'>${duration}</font>")
                fullRecordUrl = robotCall.customer.url
                userRecordUrl = robotCall.customer.ssurl
                // The play button is shown when at least one of the two recordings exists.
                if (TextUtils.isEmpty(fullRecordUrl) && TextUtils.isEmpty(userRecordUrl)) {
                    mPlayRecordView.visibility = View.GONE
                } else {
                    mPlayRecordView.visibility = View.VISIBLE
                }
                // recordId is the id that claim, push, type change and the unread event all use.
                saleCustomerId = robotCall.customer.recordId
                if (!TextUtils.isEmpty(robotCall.customer.intentComment)) {
                    contentLabel.visibility = View.VISIBLE
                    contentLabel.text = robotCall.customer.intentComment
                } else {
                    contentLabel.visibility = View.GONE
                }
                // Any non-zero pushState counts as pushed.
                pushed = robotCall.customer.pushState != 0
                category = robotCall.customer.category

                // The category string is parsed as an int; a non-numeric or unknown category
                // leaves the type label empty.
                customerTypeView.text =
                        customerTypes?.firstOrNull { customerType -> customerType.id == robotCall.customer.category.toIntOrNull() }?.name
                // Once pushed and claimed, pushing is hidden and only the receiver may call or
                // change the type; in every other state push, call and type editing are all
                // available.
                if (pushed && robotCall.customer.claimState != 0) {
                    mPushView.visibility = View.GONE
                    customerTypeLayout.isEnabled = false
                    if (robotCall.customer.receiver == User.getInstance().id) {
                        mCallView.visibility = View.VISIBLE
                        customerTypeLayout.isEnabled = true
                        indicatorView.visibility = View.VISIBLE
                    } else {
                        mCallView.visibility = View.GONE
                        customerTypeLayout.isEnabled = false
                        indicatorView.visibility = View.GONE
                    }
                } else {
                    mPushView.visibility = View.VISIBLE
                    customerTypeLayout.isEnabled = true
                    indicatorView.visibility = View.VISIBLE
                    mCallView.visibility = View.VISIBLE
                }
                val department = AppSettings.department
                mOwnerView.text = "创建：${department?.findColleague(robotCall.customer.owner)?.name ?: "--"}"
                if (pushed) {
                    mReceiverView.text = "推送：${department?.findColleague(robotCall.customer.receiver)?.name ?: "--"}"
                    mReceiverView.setTextColor(ActivityCompat.getColor(this@RobotPlaybackActivity, R.color.colorGray33))
                } else {
                    mReceiverView.text = "未推送"
                    mReceiverView.setTextColor(ActivityCompat.getColor(this@RobotPlaybackActivity, R.color.colorRedPastel))
                }
                // The follow-tracking action shows only for claimed customers.
                navigationBar?.setPrimaryActionVisible(robotCall.customer.claimState != 0)
                if (!pushed) {
                    // The position sent is the one before the increment below, so it refers to the
                    // customer just shown.
                    EventBus.getDefault().post(Pair(position, saleCustomerId), "update_unread_state")
                }
                // Advancing position here makes the next reload ask for the page of the following
                // customer; the scroll reset shows its details from the top.
                position++
                mScrollView.scrollTo(0, 0)
            }

            override fun onError(code: Int, error: String?) {
                showWarningHud(error)
            }
        })
    }

    private fun reloadCustomer() {
        // Does nothing when the last load returned no next id.
        if (!TextUtils.isEmpty(pendingCustomerId))
            loadRobotCall(pendingCustomerId!!)
    }

    /**
     * Returns null when there is no label; otherwise it appends the matched word and the score
     * scaled by 100 and truncated, so 0.856 becomes 85.
     */
    private fun formatMatchText(matchText: String?, match: KeywordScore?): String? {
        if (matchText == null) {
            return null
        }
        var matchStr = matchText.toString()
        if (match != null && !TextUtils.isEmpty(match.word)) {
            matchStr +=
                    ("：<font color='${resources.getString(R.string.html_highlight_color)}'>【${match.word}】</font>"
                            + "分数：<font color='${resources.getString(R.string.html_highlight_color)}'>${"【" + (match.score * 100).toInt() + "】"}</font>")
        }

        return matchStr
    }

    private fun pushToUser(customerId: String, id: Long) {
        showHUD("推送中")
        // Reuses the claim endpoint with the chosen colleague's id; a response with no errors
        // counts as success.
        CrmApi.getInstance().getEmployeeTaskStats(customerId, id, object : ResponseCallback<ImportResult> {
            override fun onSuccess(p0: ImportResult) {
                if (p0.errorList != null && p0.errorList.isNotEmpty()) {
                    resetAndShowErrorSnack(p0.errorList[0].error)
                    return
                }
                resetAndShowSuccessSnack("推送成功")
            }

            override fun onError(code: Int, error: String?) {
                resetAndShowErrorSnack("推送失败：" + error)
            }
        })
    }

    private fun showCustomerTypeMenu() {
        val builder = BottomSheet.Builder(this)
            .title("客户类型")
            .titleTextSize(12f)
            .gravity(Gravity.CENTER)
        // Works on a copy so that dropping type id 0 for pushed customers leaves customerTypes
        // untouched.
        val showTypes = ArrayList<IntentCustomerType>(customerTypes)
        if (pushed) {
            showTypes.firstOrNull { it.id == 0 }?.let { showTypes.remove(it) }
        }
        // Sheet ids are the list indices, so the listener maps a choice back to showTypes by
        // index.
        for (i in 0 until showTypes.size) {
            builder.sheet(
                i,
                Html.fromHtml("<font color='#333333'>${showTypes[i].name}</font>")
            )
        }
        builder.listener { _, i ->
            updateCustomerType(saleCustomerId!!, showTypes[i])
        }.build().show()
    }

    private fun updateCustomerType(customId: String, type: IntentCustomerType) {
        showHUD("")
        CrmApi.getInstance().updateCategory(customId, type.id, object : RequestListener {
            // The label and category are updated only after the server reports completion.
            override fun onFinish() {
                dismissAllHud()
                category = type.id.toString()
                customerTypeView.text = type.name
            }

            override fun onError(code: Int, error: String?) {
                resetAndShowErrorSnack("更新客户类型失败：$error")
            }
        })
    }

    private fun downloadAndPlay(url: String) {
        if (TextUtils.isEmpty(url)) {
            return
        }
        // Recordings are cached under a "down" folder by file name, so a second play of the same
        // URL skips the download.
        val name = FileDownloader.getFileName(url)
        val downloadFile = DateFormatUtils.getFile(this, "down" + File.separator + name)
        if (downloadFile.exists()) {
            audioPlayerDialog = AudioPlayerDialog(this, downloadFile.absolutePath)
            audioPlayerDialog?.show()
        } else {
            showHUD("正在加载录音文件")
            FileDownloader.getInstance().download(url, "down", object : FileDownloader.DownloadListener {
                override fun onSuccess(dir: String) {
                    dismissAllHud()
                    runOnUiThread {
                        val dest = File("$dir/${FileDownloader.getFileName(url)}")
                        // An empty downloaded file is deleted so the next attempt downloads it
                        // again instead of treating it as cached.
                        if (dest.length() > 0) {
                            audioPlayerDialog = AudioPlayerDialog(this@RobotPlaybackActivity, "$dir/${FileDownloader.getFileName(url)}")
                            audioPlayerDialog?.show()
                        } else {
                            dest.delete()
                            resetAndShowErrorSnack("加载失败")
                        }
                    }
                }

                override fun onFailure() {
                    runOnUiThread {
                        resetAndShowErrorSnack("加载失败")
                    }
                }

                // Progress is ignored; only the HUD shows that loading is under way.
                override fun onProgress(progress: Int) {
                }
            })
        }
    }

    /**
     * Playback pauses with the activity only while the dialog is showing, and onResume resumes it
     * under the same condition.
     */
    override fun onPause() {
        super.onPause()
        audioPlayerDialog?.let {
            if (it.isShowing)
                it.pause()
        }
    }

    override fun onResume() {
        super.onResume()
        audioPlayerDialog?.let {
            if (it.isShowing)
                it.resume()
        }
    }

    companion object Launcher {
        /**
         * Launches in paging mode: position, pageSize and options let each load fetch the page
         * holding the next customer.
         */
        fun startWithItem(
            context: Context,
            item: ITaskCalledDisplayable,
            position: Int?,
            pageSize: Int?,
            options: MarketFilterOptions?
        ) {
            val intent = Intent(context, RobotPlaybackActivity::class.java)
            // The item key is cast to String, so items with any other key type throw here.
            intent.putExtra("id", item.key as String)
            intent.putExtra("name", item.name)
            intent.putExtra("position", position)
            intent.putExtra("pageSize", pageSize)
            intent.putExtra("opt", options)
            intent.putExtra("params_next", true)
            context.startActivity(intent)
        }

        /**
         * Launches a single customer: no paging, so the next button is hidden after the first
         * load.
         */
        fun startById(context: Context, cid: String) {
            val intent = Intent(context, RobotPlaybackActivity::class.java)
            intent.putExtra("id", cid)
            intent.putExtra("params_next", false)
            context.startActivity(intent)
        }

    }
}
