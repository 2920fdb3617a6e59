package com.galvavia.autotel.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.RemoteException
import android.support.v7.app.AlertDialog
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.galvavia.autotel.R
import com.galvavia.autotel.support.bindView
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.company.CompanyContact
import com.galvavia.model.task.CallTask
import com.galvavia.model.task.Submition
import com.galvavia.model.task.TaskContact
import com.galvavia.model.type.FollowState
import com.galvavia.model.type.SubmitState
import com.galvavia.service.JobService
import com.galvavia.service.RecordService
import com.galvavia.service.call.CallTaskPacket
import com.galvavia.service.call.RecordPacket
import com.galvavia.support.SupportHelper
import com.galvavia.support.TimeUtils
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

/**
 * The call and follow-up screen. It calls one customer's contact (start), or the pending-call list
 * in turn (launch): each call goes through RecordService with a PEND packet, and when it has ended
 * the user sets its result, which JobService submits with the recording's address. In the
 * pending list the next customer loads once the server has the result, and with auto-call on it is
 * dialled after the delay.
 */
class WorkActivity : BaseWorkActivity() {

    private val companyView: TextView by bindView(R.id.work_company)
    private val contactView: EditText by bindView(R.id.work_contact)
    private val phoneView: EditText by bindView(R.id.work_phone)
    private val remarkView: EditText by bindView(R.id.work_remark)
    private val stateView: TextView by bindView(R.id.work_state)
    private val followView: TextView by bindView(R.id.work_follow)
    private val autoSaveView: CheckBox by bindView(R.id.work_auto_save)

    /**
     * launch puts no extras and start always puts "contact", so this extra alone tells the two
     * modes apart.
     */
    private val pending by lazy { !intent.hasExtra("contact") }
    private var customerId: Long? = null
    private var task: CallTask? = null
    private var state: SubmitState? = null
    private var followState: FollowState = FollowState.无
    private var callCount = 0
    private var awaitingNext = false
    private var talkSeconds = 0L

    private val recordReceiver = RecordReceiver()
    /**
     * RecordReceiver parses the broadcast into its packet first. A call counts as ended only when
     * that left a packet. The receiver lives from onCreate to onDestroy, so calls ending while the
     * screen is in the background still arrive.
     */
    private val completeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            recordReceiver.onReceive(context, intent)
            recordReceiver.packet?.let { onCallEnded(it) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_work)
        title = if (pending) "待拨打" else "拨打电话"
        registerReceiver(completeReceiver, IntentFilter(RecordService.ACTION_RECORD_COMPLETE))
        autoSaveView.isChecked = SupportHelper.AppSettings.isAutoSave
        autoSaveView.setOnCheckedChangeListener(AutoSaveListener)
        findViewById<TextView>(R.id.work_call).setOnClickListener { dial() }
        findViewById<TextView>(R.id.work_submit).setOnClickListener { submit() }
        findViewById<TextView>(R.id.work_contacts).setOnClickListener { showContacts() }
        findViewById<TextView>(R.id.work_remarks).setOnClickListener {
            val choices = resources.getStringArray(R.array.work_remarks)
            AlertDialog.Builder(this).setItems(choices, PrimaryChoiceListener(choices, this)).show()
        }
        stateView.setOnClickListener { showStates() }
        followView.setOnClickListener { showFollowStates() }
        if (pending) {
            loadNext(false)
        } else {
            // start stores a null customer id as 0.
            customerId = intent.getLongExtra("cid", 0)
            val contact = intent.getSerializableExtra("contact") as CompanyContact
            companyView.text = contact.company
            contactView.setText(contact.name)
            phoneView.setText(contact.tel)
        }
    }

    override fun onDestroy() {
        unregisterReceiver(completeReceiver)
        super.onDestroy()
    }

    /** The next customer of the pending-call list; when there is none the screen says so. */
    private fun loadNext(autoDial: Boolean) {
        showHUD("")
        CrmApi.getInstance().nextPendingCall(object : ResponseCallback<CallTask?> {
            override fun onSuccess(data: CallTask?) {
                dismissAllHud()
                // A missing or 0 cid means the list is done. task is cleared so the contacts
                // dialog opens nothing.
                if (data?.cid == null || data.cid == 0L) {
                    task = null
                    showMessage("待拨打列表已全部拨打完毕")
                    return
                }
                task = data
                customerId = data.cid
                companyView.text = data.companyName
                // fillContact returns Unit, never null, so the task's contact text is used only
                // when there is no first contact.
                data.contacts?.firstOrNull()?.let { fillContact(this@WorkActivity, it) }
                    ?: contactView.setText(data.contact)
                // With no contacts the phone field is cleared to null.
                setPhoneText(this@WorkActivity, data.contacts?.firstOrNull()?.tel)
                if (autoDial) {
                    // The delay is in seconds, e.g. 5 → 5000 ms. The screen may have closed while
                    // waiting, hence the isFinishing check.
                    mainHandler.postDelayed({ if (!isFinishing) dial() }, SupportHelper.AppSettings.autoCallDelay * 1000L)
                }
            }

            override fun onError(code: Int, message: String?) {
                dismissAllHud()
                showMessage(message)
            }
        })
    }

    private fun showContacts() {
        val contacts = task?.contacts ?: return
        // Numbers are de-duplicated and blanks dropped for the "other number" list. The first list
        // shows every contact as it is.
        val phones = contacts.mapNotNull { it.tel }.filter { it.isNotEmpty() }.distinct().toTypedArray()
        AlertDialog.Builder(this)
            .setItems(contacts.map { "${it.name} ${it.tel}" }.toTypedArray(), ContactClickListener(contacts, this))
            .setNeutralButton("其他号码") { _, _ ->
                AlertDialog.Builder(this).setItems(phones, SecondaryChoiceListener(phones, this)).show()
            }
            .show()
    }

    private fun showStates() {
        // 无 is never offered: it stands for "not chosen" and is what submit sends then.
        val states = SubmitState.values().filter { it != SubmitState.无 }
        AlertDialog.Builder(this).setItems(states.map { it.name }.toTypedArray()) { _, which ->
            state = states[which]
            stateView.text = states[which].name
        }.show()
    }

    private fun showFollowStates() {
        val states = FollowState.values().filter { it != FollowState.无 }
        AlertDialog.Builder(this).setItems(states.map { it.name }.toTypedArray()) { _, which ->
            followState = states[which]
            followView.text = states[which].name
        }.show()
    }

    /** Dials the phone field through RecordService: a white-listed number is refused. */
    private fun dial() {
        // Spaces and hyphens are stripped, e.g. "12-34 56" → "123456". The white-list check and
        // the expected phone use this form.
        val phone = phoneView.text.toString().replace("[\\s-]".toRegex(), "")
        if (phone.isEmpty()) {
            showMessage("请输入电话号码")
            return
        }
        if (!isNotBlocked(phone)) {
            showMessage("该号码在白名单中")
            return
        }
        val settings = SupportHelper.AppSettings
        // The prefix goes only on the number dialled. The expected phone handed to the binder
        // stays without it.
        val number = if (settings.isCallAssistant && settings.callPrefix != null) settings.callPrefix + phone else phone
        val binder = recordBinder
        if (binder == null) {
            showMessage("录音服务未启动")
            return
        }
        // The previous call's packet is dropped before dialling, so a submit before this call ends
        // finds none instead of resending an old call.
        recordReceiver.packet = null
        try {
            binder.setExpectedPhone(phone, CallTaskPacket(number, ACTION_PEND).toBase64())
        } catch (error: RemoteException) {
            showMessage(error.message)
        }
    }

    private fun onCallEnded(packet: RecordPacket) {
        // Both totals grow for the screen's whole life and are never reset, so once a limit is
        // passed the warning shows after every call.
        callCount++
        talkSeconds += (packet.endTime - packet.callTime) / 1000
        val settings = SupportHelper.AppSettings
        if (settings.isCallWarning &&
            (callCount >= settings.callWarningCallCount || talkSeconds >= settings.callWarningTime * 60L)) {
            showMessage("您已拨打${callCount}个电话，通话${talkSeconds / 60}分钟，请注意休息")
        }
        // A result the user already chose is kept. Only an unset one becomes 已接听.
        if (state == null) {
            state = SubmitState.已接听
            stateView.text = SubmitState.已接听.name
        }
        // Auto-save submits at once, with that default result if nothing was chosen.
        if (settings.isAutoSave) submit()
    }

    /** Hands the call's result to JobService; a result needs a call that has ended. */
    private fun submit() {
        val packet = recordReceiver.packet
        if (packet == null) {
            showMessage("请先拨打电话")
            return
        }
        val submission = Submition().apply {
            cid = customerId
            contact = contactView.text.toString().trim()
            phone = phoneView.text.toString().trim()
            remark = remarkView.text.toString().trim()
            followState = this@WorkActivity.followState
            state = this@WorkActivity.state ?: SubmitState.无
            uniqueKey = task?.uniqueKey
            callTime = TimeUtils.formatTimestamp(packet.callTime, TIME_FORMAT)
            endTime = TimeUtils.formatTimestamp(packet.endTime, TIME_FORMAT)
            // Whole seconds. A call without a recording reports a recording duration of 0.
            duration = ((packet.endTime - packet.callTime) / 1000).toInt()
            actualDuration = duration
            recordingDuration = if (packet.recordingUrl != null) duration else 0
            recordingUrl = packet.recordingUrl
        }
        JobService.startSubmit(this, submission)
        // Cleared once handed over, so the same call cannot be submitted twice.
        recordReceiver.packet = null
        remarkView.setText("")
        state = null
        stateView.text = ""
        followState = FollowState.无
        followView.text = ""
        resetAndShowSuccessSnack("已保存")
        // A single contact's screen closes. In the pending list the next customer waits for the
        // server's broadcast.
        if (pending) awaitingNext = true else finish()
    }

    /** Once the server has the result (the job's broadcast), the pending list's next customer loads. */
    @Subscriber(tag = "customer_state_changed", mode = ThreadMode.MAIN)
    fun onResultSaved(changed: Boolean) {
        // The same tag may be posted for changes made elsewhere. Only the first one after this
        // screen's own submit loads a customer.
        if (awaitingNext) {
            awaitingNext = false
            loadNext(IsAutoCallEnabled())
        }
    }

    companion object {
        private const val ACTION_PEND = "com.galvavia.telecat.PEND"
        private const val TIME_FORMAT = "yyyy-MM-dd HH:mm:ss"

        /** Calls one contact of a customer. */
        fun start(context: Context, customerId: Long?, contact: CompanyContact) {
            context.startActivity(Intent(context, WorkActivity::class.java)
                .putExtra("cid", customerId ?: 0L).putExtra("contact", contact))
        }

        /** Calls the pending-call list in turn. */
        fun launch(context: Context) {
            context.startActivity(Intent(context, WorkActivity::class.java))
        }

        @JvmStatic
        fun fillContact(activity: WorkActivity, contact: TaskContact) {
            activity.contactView.setText(contact.name)
        }

        @JvmStatic
        fun setPhoneText(activity: WorkActivity, phone: String?) {
            activity.phoneView.setText(phone)
        }

        @JvmStatic
        fun getCustomerRemarkText(activity: WorkActivity): EditText = activity.remarkView

        @JvmStatic
        fun getCustomerPhoneText(activity: WorkActivity): EditText = activity.phoneView
    }
}
