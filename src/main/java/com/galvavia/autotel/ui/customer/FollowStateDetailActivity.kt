/*
 * Shows one follow-up record fetched by id, plays its call recording, and outside team mode lets
 * the user edit the record and submit it again. onCreate reads the isTeam and id extras, wires the
 * edit toggle, the play button and the seek bar, then calls loadFollowDetail. That method's
 * callback fills the views and sets followInfo, linkedId, customerTypeId, followState,
 * submitState, recordPath and reminderTime. The bottom-sheet pickers overwrite those same fields
 * and labels, and saveFollow reads them back into a Submition, so saving depends on followInfo
 * having loaded first. One MediaPlayer is shared by the play button, the seek bar, PlaybackTicker
 * threads and the lifecycle callbacks, which coordinate through pausedByUser, pausedInBackground
 * and playerPrepared.
 */
package com.galvavia.autotel.ui.customer

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import com.cocosw.bottomsheet.BottomSheet
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.autotel.support.bindView
import com.galvavia.autotel.typeface.IconFont
import com.galvavia.autotel.ui.WorkActivity
import com.galvavia.common.TeleStorage
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.RequestListener
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.FollowUpRecord
import com.galvavia.model.Goods
import com.galvavia.model.User
import com.galvavia.model.base.BaseListModel
import com.galvavia.model.company.CompanyContact
import com.galvavia.model.salescat.IntentCustomerType
import com.galvavia.model.task.Submition
import com.galvavia.model.type.FollowState
import com.galvavia.model.type.SubmitState
import com.galvavia.picker.widget.date.DateTimePickerDialog
import com.galvavia.support.FileDownloader
import com.galvavia.support.TimeUtils
import com.galvavia.widget.StateButton
import com.mikepenz.iconics.view.IconicsTextView
import com.zzwx.utils.DateFormatUtils
import org.simple.eventbus.EventBus
import java.io.File
import java.util.Date

/**
 * Implements View.OnClickListener so the activity itself can be attached to the phone row and the
 * picker rows; disableEditing detaches it from the picker rows again.
 */
class FollowStateDetailActivity : AtcBaseActivity(), View.OnClickListener {

    /**
     * Phone row; it only answers taps outside team mode, and then it opens the call confirmation.
     */
    private val llAcFollowNumber by bindView<LinearLayout>(R.id.tv_ac_follow_ll_number)
    private val llAcFollowIconNumber by bindView<IconicsTextView>(R.id.tv_ac_follow_icon_number)
    /**
     * Recorder panel; it is visible only when the loaded record has a recording URL.
     */
    private val llAcFollowRecorder by bindView<View>(R.id.ll_ac_follow_recorder)
    /**
     * Progress and max are both in milliseconds, because playAudio sets max to player.duration and
     * the ticker writes currentPosition.
     */
    private val seekBarFollow by bindView<SeekBar>(R.id.seekbar_follow)
    private val tvFollowStartTime by bindView<TextView>(R.id.tv_follow_start_time)
    private val tvFollowEndTime by bindView<TextView>(R.id.tv_follow_end_time)
    private val iconAcFollowRecorder by bindView<IconicsTextView>(R.id.icon_ac_folloe_recorder)
    private val edtAcFollowName by bindView<EditText>(R.id.edt_ac_follow_name)
    private val tvAcFollowNumber by bindView<TextView>(R.id.tv_ac_follow_number)
    private val edtAcFollowEmail by bindView<EditText>(R.id.edt_ac_follow_email)
    private val tvAcFollowJob by bindView<TextView>(R.id.tv_ac_follow_job)
    private val llAcFollowJob by bindView<LinearLayout>(R.id.ll_ac_follow_job)
    private val tvAcFollowDepartment by bindView<TextView>(R.id.tv_ac_follow_department)
    private val llAcFollowDepartment by bindView<LinearLayout>(R.id.ll_ac_follow_department)
    private val tvAcFollowProduct by bindView<TextView>(R.id.tv_ac_follow_product)
    private val llAcFollowProduct by bindView<LinearLayout>(R.id.ll_ac_follow_product)
    private val tvAcFollowState by bindView<TextView>(R.id.tv_ac_follow_state)
    private val llAcFollowState by bindView<LinearLayout>(R.id.ll_ac_follow_state)
    private val tvAcFollowCustomer by bindView<TextView>(R.id.tv_ac_follow_customer)
    private val llAcFollowCustomer by bindView<LinearLayout>(R.id.ll_ac_follow_customer)
    private val tvAcFollowTime by bindView<TextView>(R.id.tv_ac_follow_time)
    private val llAcFollowTime by bindView<LinearLayout>(R.id.ll_ac_follow_time)
    /**
     * The remark, requirement and supplement fields show "暂无" when empty, and cleanText turns that
     * placeholder back into "" on save.
     */
    private val edtAcFollowRemart by bindView<EditText>(R.id.edt_ac_follow_remart)
    private val edtAcFollowBuyneed by bindView<EditText>(R.id.edt_ac_follow_buyneed)
    private val edtAcFollowGiveneed by bindView<EditText>(R.id.edt_ac_follow_giveneed)
    /**
     * Shows the name of submitState; in edit mode a tap opens the call-state picker.
     */
    private val mStateView by bindView<TextView>(R.id.tv_ac_state)
    /**
     * Visible only while editing is on.
     */
    private val mSaveButton by bindView<StateButton>(R.id.state_detail_btn_save)

    /**
     * Flipped by the primary action button in onCreate.
     */
    private var editing: Boolean = false
    /**
     * Null until loadFollowDetail succeeds. saveFollow dereferences it with !!, and callNumber
     * reads it for the contact details.
     */
    private var followInfo: FollowUpRecord? = null
    /**
     * Stays 0 until loadFollowDetail finds a matching type or the user picks one. It is sent only
     * when followState is not 初访.
     */
    private var customerTypeId: Int = 0
    private var followState: FollowState? = null
    /**
     * Stays null when the record's state code matches no SubmitState.
     */
    private var submitState: SubmitState? = null
    private var linkedId: Long? = null
    /**
     * Null until loadProducts returns; showProductPicker only shows a sheet once this is filled.
     */
    private var products: List<Goods>? = null
    private var recordPath: String? = null
    /**
     * True while the seek bar is being dragged, or after onPause paused playback. PlaybackTicker
     * stops looping when it is set, and onResume restarts playback only when it is set.
     */
    private var pausedInBackground: Boolean = false
    /**
     * True after a pause from the play button, so the next tap resumes from seekPosition instead
     * of reloading the file.
     */
    private var pausedByUser: Boolean = false
    /**
     * Set only after prepare succeeds in playAudio. Until then a seek-bar release updates only the
     * time label and does not seek.
     */
    private var playerPrepared: Boolean = false
    /**
     * Playback position in milliseconds, saved just before a user pause.
     */
    private var seekPosition: Int = 0
    /**
     * Epoch milliseconds of the loaded schedule. It is set only when that schedule passes the
     * one-day test, and it stays 0 otherwise, which saveFollow reads as "no reminder loaded".
     */
    private var reminderTime: Long = 0
    /**
     * Read once at construction. When it is null, the customer-type picker shows nothing and the
     * type lookup keeps its default label.
     */
    private val customerTypes: ArrayList<IntentCustomerType>?
    private val followStates: Array<FollowState>
    /**
     * One player for the whole activity life; onDestroy releases it.
     */
    private val player: MediaPlayer
    /**
     * Starting date for the date picker. Each pick updates it, so reopening the picker starts on
     * the last choice.
     */
    private var selectedDate: Date = Date()
    /**
     * Lazy because the intent is not available at construction. A value of 1 means team mode, with
     * no edit action and no dialing; the value is also passed to getFollowDetail.
     */
    private val isTeam: Int by lazy {
        intent.getIntExtra("isTeam", 0)
    }
    /**
     * Defaults to 0 when the extra is missing. It is used both to load the record and as followId
     * on save.
     */
    private val id: Long by lazy {
        intent.getLongExtra("id", 0)
    }

    /**
     * Runs during construction, before onCreate, so the stored customer types are read before any
     * view exists.
     */
    init {
        customerTypes = TeleStorage.instance
                .getCustomerTypes()
        followStates = arrayOf(FollowState.初访, FollowState.意向, FollowState.报价, FollowState.成交)
        player = MediaPlayer()
    }

    /**
     * Dispatches by view id. Picker rows reach this only while enableEditing has attached the
     * listener, and the phone row only outside team mode.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ll_ac_follow_job -> { showPositionPicker() }
            R.id.ll_ac_follow_department -> { showDepartmentPicker() }
            R.id.ll_ac_follow_product -> { showProductPicker() }
            R.id.ll_ac_follow_state -> { showFollowStatePicker() }
            R.id.ll_ac_follow_customer -> { showCustomerTypePicker() }
            R.id.ll_ac_follow_time -> { showRemindPicker() }
            R.id.tv_ac_state -> { showCallStatePicker() }
            R.id.tv_ac_follow_ll_number -> this.callNumber()
        }
    }

    /**
     * Does nothing when the phone label is blank. Otherwise it asks for confirmation, then builds
     * a CompanyContact from the label text and followInfo and hands it to WorkActivity with the
     * record's cid.
     */
    private fun callNumber() {
        if (!TextUtils.isEmpty(tvAcFollowNumber.text.toString().trim())) {
            AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle("确定要拨打")
                    .setMessage(tvAcFollowNumber.text.toString()
                            .trim())
                    .setNegativeButton("取消", null)
                    .setPositiveButton("拨打") { _, _ ->
                        val contact = CompanyContact()
                        // The tel comes from the on-screen label as loadFollowDetail set it, so it
                        // matches whatever form was displayed.
                        contact.tel = tvAcFollowNumber.text.toString()
                                .trim()
                        contact.name = followInfo?.getContact()
                        contact.department = followInfo?.getDepartment()
                        contact.job = followInfo?.getJob()
                        contact.cid = followInfo?.getContactId()
                        WorkActivity.start(this, followInfo?.getCid(), contact)
                    }
                    .create()
                    .show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_follow_state_detail)
        title = "跟进详情"
        // Team mode hides the nav bar and the phone icon and removes the phone row's click
        // handling; otherwise the edit action and dialing are enabled.
        if (isTeam == 1) {
            setNavBarVisible(false)
            llAcFollowIconNumber.visibility = View.GONE
            llAcFollowNumber.setOnClickListener(null)
        } else {
            setNavBarVisible(true)
            setPrimaryActionText("编辑")
            llAcFollowIconNumber.visibility = View.VISIBLE
            llAcFollowNumber.setOnClickListener(this)
        }
        // Starts read-only whatever the layout defaults are; only the primary action unlocks the
        // views.
        disableEditing()
        // Turning editing off only locks the views again. Values already typed or picked stay on
        // screen and in the fields, and saveFollow would still send them.
        setPrimaryActionClickListener {
            editing = !editing
            if (editing) {
                setPrimaryActionText("取消")
                mSaveButton.visibility = View.VISIBLE
                enableEditing()
            } else {
                disableEditing()
                mSaveButton.visibility = View.GONE
                setPrimaryActionText("编辑")
            }
        }
        // The play button has three paths. While playing, it saves the position and pauses. After
        // a user pause, it seeks back and resumes. Otherwise it starts fresh, from the cached file
        // or after downloading it.
        iconAcFollowRecorder.setOnClickListener {
            if (player.isPlaying) {
                iconAcFollowRecorder.text = IconFont.ion_K开始.iconTag
                // The position is read before pause so the resume path can seek back to it.
                seekPosition = player.currentPosition
                player.pause()
                pausedByUser = true
            } else {
                if (pausedByUser) {
                    player.seekTo(seekPosition)
                    player.start()
                    iconAcFollowRecorder.text = IconFont.ion_Z暂停.iconTag
                    // A new ticker is needed because the previous one exited once isPlaying turned
                    // false.
                    Thread(PlaybackTicker()).start()
                    pausedByUser = false
                } else {
                    // The fresh-start path resets first and clears playerPrepared, so seek-bar
                    // releases during the load do not seek an unprepared player.
                    player.reset()
                    playerPrepared = false
                    // Records without a recording URL have no file to play, so the tap is ignored.
                    if (TextUtils.isEmpty(recordPath)) {
                        return@setOnClickListener
                    }
                    val fileName = FileDownloader.getFileName(recordPath!!)
                    // Cached downloads live under "down/" with the file name taken from the URL,
                    // so a second play skips the network.
                    val file = DateFormatUtils.getFile(this, "down/$fileName")
                    if (file.exists()) {
                        playAudio(file.absolutePath)
                    } else {
                        showHUD("加载中...")
                        FileDownloader.getInstance()
                                .download(recordPath!!, "down", object : FileDownloader.DownloadListener {
                                    override fun onSuccess(path: String) {
                                        // The download callback may arrive off the main thread, so
                                        // the HUD, the views and the player are touched inside
                                        // runOnUiThread.
                                        runOnUiThread {
                                            dismissAllHud()
                                            val file = File(path + "/" + FileDownloader.getFileName(recordPath!!))
                                            // A zero-length result is deleted so the next tap does
                                            // not find it through file.exists() and tries the
                                            // download again.
                                            if (file.length() > 0) {
                                                playAudio(path + "/" + FileDownloader.getFileName(recordPath!!))
                                            } else {
                                                file.delete()
                                                showInfoHud("加载失败")
                                            }
                                        }
                                    }

                                    override fun onProgress(progress: Int) {}

                                    override fun onFailure() {
                                        runOnUiThread { dismissAllHud(); showInfoHud("加载失败") }
                                    }
                                })
                    }
                }
            }
        }
        mSaveButton.setOnClickListener { saveFollow() }
        // Loading starts only after the toggle, player and save listeners are wired.
        loadFollowDetail()
        seekBarFollow.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // The label follows every progress change, whether from the user's drag or from
            // PlaybackTicker.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                tvFollowStartTime.text = formatTime(progress)
            }

            // Setting the flag makes the running ticker exit, so it stops overwriting the thumb
            // while the user drags.
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                pausedInBackground = true
            }

            // On release, an unprepared player only gets its label and flag refreshed. A prepared
            // one seeks, starts if it was stopped, and gets a new ticker because the old one
            // exited on the flag.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                tvFollowStartTime.text = formatTime(seekBarFollow.progress)
                if (!playerPrepared) {
                    pausedInBackground = false
                    return
                }
                player.seekTo(seekBarFollow.progress)
                if (!player.isPlaying) {
                    iconAcFollowRecorder.text = IconFont.ion_Z暂停.iconTag
                    player.start()
                }
                pausedInBackground = false
                Thread(PlaybackTicker()).start()
            }
        })
    }

    /**
     * Prepares synchronously from a local path, resets the seek bar and labels to the full
     * duration, and starts playback with a ticker. If setDataSource or prepare throws, the
     * exception is swallowed and playerPrepared stays false.
     */
    fun playAudio(audioPath: String) {
        try {
            player.reset()
            playerPrepared = false
            player.setAudioStreamType(AudioManager.STREAM_MUSIC)
            player.setDataSource(this@FollowStateDetailActivity, Uri.parse(audioPath))
            player.prepare()
            playerPrepared = true
            // Using the duration in milliseconds as max keeps progress and player position in the
            // same unit.
            seekBarFollow.max = player.duration
            val time = formatTime(0)
            tvFollowStartTime.text = time
            tvFollowEndTime.text = formatTime(player.duration)
            player.start()
            Thread(PlaybackTicker()).start()
            iconAcFollowRecorder.text = IconFont.ion_Z暂停.iconTag
            // The completion listener only resets the icon. pausedByUser stays false, so the next
            // tap takes the fresh-start path and reloads the file.
            player.setOnCompletionListener { iconAcFollowRecorder.text = IconFont.ion_K开始.iconTag }
        } catch (ignored: Exception) {
        }

    }

    /**
     * Runs on its own thread, copying player.currentPosition into the seek bar every 100 ms. It
     * exits as soon as pausedInBackground is set or playback stops, so every start or resume path
     * launches a new one.
     */
    inner class PlaybackTicker : Runnable {
        override fun run() {
            while (!pausedInBackground && player.isPlaying) {
                seekBarFollow.progress = player.currentPosition
                try {
                    Thread.sleep(100)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

            }
        }
    }

    /**
     * Converts milliseconds to "mm:ss" with minutes wrapping at 60. For example, 75,500 ms gives
     * 75 s, which is 1 min 15 s and prints "01:15". The format has no hours field, so 3,725,000 ms
     * gives 62 min 5 s and prints "02:05".
     */
    fun formatTime(time: Int): String {
        val mss = 1000
        val mi = 60
        val ms = 60
        var serviceTime = time
        var seconds = serviceTime / mss
        var minutes = seconds / ms
        val hours = minutes / mi
        seconds %= ms
        minutes %= mi
        val showTime = String.format("%02d:%02d", minutes, seconds)
        return showTime
    }

    /**
     * Fetches the record for id and isTeam. On success it fills every view and field from the
     * record; a null record only dismisses the HUD.
     */
    private fun loadFollowDetail() {
        showHUD("加载中...")
        CrmApi.getInstance()
                .getFollowDetail(id, isTeam, object : ResponseCallback<FollowUpRecord> {
                    override fun onSuccess(record: FollowUpRecord?) {
                        dismissAllHud()
                        if (record != null) {
                            followInfo = record
                            if (TextUtils.isEmpty(record.getRecordingUrl())) {
                                llAcFollowRecorder.visibility = View.GONE
                            } else {
                                llAcFollowRecorder.visibility = View.VISIBLE
                                recordPath = record.getRecordingUrl()
                                // getDuration is in seconds and is scaled to milliseconds for
                                // formatTime, so 95 becomes 95,000 and prints "01:35".
                                tvFollowEndTime.text = formatTime(record.getDuration()
                                        .toInt() * 1000)
                            }
                            edtAcFollowName!!.setText(if (TextUtils.isEmpty(record.getContact())) "未知" else record.getContact())
                            if (TextUtils.isEmpty(record.getPhone())) {
                                tvAcFollowNumber!!.text = "未知"
                            } else {
                                // The phone is shown masked when the user is not a special role
                                // and also holds the permission checked here; otherwise it is
                                // shown in full.
                                if (!User.getInstance()
                                                .isSpecialRole && User.getInstance()
                                                .hasPermission(2147483648L)) {
                                    tvAcFollowNumber!!.text = TimeUtils.maskString(record.getPhone())
                                } else {
                                    tvAcFollowNumber!!.text = record.getPhone()
                                }
                            }
                            edtAcFollowEmail!!.setText(if (!TextUtils.isEmpty(record.getEmail())) record.getEmail() else "暂无")
                            tvAcFollowJob!!.text = if (!TextUtils.isEmpty(record.getJob())) record.getJob() else "暂无"
                            tvAcFollowDepartment!!.text = if (!TextUtils.isEmpty(record.getDepartment())) record.getDepartment() else "暂无"
                            tvAcFollowProduct!!.text = if (!TextUtils.isEmpty(record.getProductName())) record.getProductName() else "暂无"
                            // The loaded product id is kept so saveFollow still sends it when the
                            // product is not re-picked.
                            linkedId = record.getProductId()
                            edtAcFollowRemart!!.setText(if (!TextUtils.isEmpty(record.getRemark())) record.getRemark() else "暂无")
                            edtAcFollowBuyneed!!.setText(if (!TextUtils.isEmpty(record.getRequirement())) record.getRequirement() else "暂无")
                            edtAcFollowGiveneed!!.setText(if (!TextUtils.isEmpty(record.getSupplement())) record.getSupplement() else "暂无")
                            // only show reminders that are no older than one day
                            if (record.getScheduleTime() * 1000L > Date().time - 24 * 60 * 60 * 1000) {
                                // getScheduleTime is in seconds and is multiplied by 1000 for the
                                // comparison and the formatting. For example, a schedule twelve
                                // hours in the past still passes and is shown.
                                tvAcFollowTime!!.text = TimeUtils.formatTimestamp(record.getScheduleTime() * 1000L, "yyyy-MM-dd HH:mm:ss")
                                // reminderTime is set only on this branch and stays 0 otherwise.
                                reminderTime = record.getScheduleTime() * 1000L
                            } else {
                                tvAcFollowTime!!.text = "暂无"
                            }
                            // "A类客户" and followStates[0] are fallbacks; they stay when no type or
                            // state below matches.
                            tvAcFollowCustomer!!.text = "A类客户"
                            followState = followStates[0]
                            // Linear search by id. The first match sets both customerTypeId and
                            // the label.
                            if (customerTypes != null) {
                                for (i in 0 until customerTypes.size) {
                                    if (customerTypes[i].getId() == record.getType()) {
                                        customerTypeId = customerTypes[i].getId()
                                        tvAcFollowCustomer!!.text = customerTypes[i].getName()
                                        break
                                    }
                                }
                            }
                            tvAcFollowState!!.text = "暂无"
                            // Searches every FollowState value, not just the four in the picker.
                            // The loop variable shadows the field, which is why the assignment is
                            // qualified with this@.
                            for (followState in FollowState.values()) {
                                if (followState.code == record.getFollowState()) {
                                    this@FollowStateDetailActivity.followState = followState
                                    tvAcFollowState!!.text = followState.name
                                    break
                                }
                            }
                            // Matches the record's state, converted to Int, against each
                            // SubmitState code.
                            for (i in SubmitState.values().indices) {
                                if (SubmitState.values()[i].code == record.getState().toInt()) {
                                    submitState = SubmitState.values()[i]
                                    break
                                }
                            }

                            // When nothing matched, submitState is null and the view gets a null
                            // name.
                            mStateView.setText(submitState?.name)

                            // The customer-type row only makes sense after the first visit, so it
                            // is hidden for 初访.
                            llAcFollowCustomer!!.visibility = if (followState === FollowState.初访) View.GONE else View.VISIBLE
                        }
                    }

                    // On error, followInfo stays null and the views keep their layout content.
                    override fun onError(code: Int, msg: String?) {
                        dismissAllHud()
                        showMessage(msg)
                    }
                })
    }

    /**
     * The three free-text fields become editable and the picker rows answer taps. The remark field
     * takes focus, the keyboard is forced open and the cursor moves to the end.
     */
    private fun enableEditing() {
        edtAcFollowRemart!!.isEnabled = true
        edtAcFollowRemart!!.isClickable = true
        edtAcFollowRemart!!.isFocusable = true
        edtAcFollowRemart!!.isFocusableInTouchMode = true
        edtAcFollowRemart!!.requestFocus()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(edtAcFollowRemart, InputMethodManager.SHOW_FORCED)
        edtAcFollowRemart!!.setSelection(edtAcFollowRemart!!.text.length)
        edtAcFollowBuyneed!!.isEnabled = true
        edtAcFollowGiveneed!!.isEnabled = true
        llAcFollowDepartment!!.setOnClickListener(this)
        llAcFollowJob!!.setOnClickListener(this)
        llAcFollowProduct!!.setOnClickListener(this)
        llAcFollowTime!!.setOnClickListener(this)
        llAcFollowState!!.setOnClickListener(this)
        llAcFollowCustomer!!.setOnClickListener(this)
        mStateView!!.setOnClickListener(this)
    }

    /**
     * Name and email are locked here, and enableEditing never unlocks them, so they stay read-only
     * in edit mode too.
     */
    private fun disableEditing() {
        edtAcFollowName!!.isEnabled = false
        edtAcFollowEmail!!.isEnabled = false
        edtAcFollowRemart!!.isEnabled = false
        edtAcFollowBuyneed!!.isEnabled = false
        edtAcFollowGiveneed!!.isEnabled = false
        llAcFollowDepartment!!.setOnClickListener(null)
        llAcFollowJob!!.setOnClickListener(null)
        llAcFollowProduct!!.setOnClickListener(null)
        llAcFollowTime!!.setOnClickListener(null)
        llAcFollowState!!.setOnClickListener(null)
        llAcFollowCustomer!!.setOnClickListener(null)
        mStateView!!.setOnClickListener(null)
    }

    /**
     * Only stores the fetched list and shows nothing; errors leave products null.
     */
    private fun loadProducts() {
        CrmApi.getInstance()
                .getCustomerStatistics(object : ResponseCallback<BaseListModel<Goods>> {
                    override fun onSuccess(item: BaseListModel<Goods>?) {
                        products = item?.items
                    }

                    override fun onError(code: Int, msg: String) {
                    }
                })
    }

    /**
     * With products still null, a tap only starts loadProducts, so the sheet appears on a later
     * tap after the list arrives. Item ids are list indices, and 1000 marks the cancel item.
     */
    private fun showProductPicker() {
        if (products != null) {
            val sheet = BottomSheet.Builder(this)
                    .title("选择产品")
                    .titleTextSize(14f)
                    .gravity(Gravity.CENTER)
            var i = 0
            for (product in products!!) {
                val st = String.format("<font color='#666666'>%s</font>", product.name)
                sheet.sheet(i, Html.fromHtml(st))
                i++
            }
            sheet.divider()
            sheet.sheet(1000, Html.fromHtml(
                    "<font color='#999999'>取消</font>"
            ), Gravity.CENTER)
            // Only real items index into products; the cancel id 1000 leaves the label and
            // linkedId unchanged.
            sheet.listener { dialog, which ->
                if (which != 1000) {
                    val product = products?.get(which)
                    tvAcFollowProduct!!.text = product?.name
                    linkedId = product?.id
                }
            }
            sheet.build().show()
        } else {
            loadProducts()
        }
    }

    /**
     * times runs parallel to items. Index 0 does nothing, the last index opens the date picker,
     * and the others add their offset to now. For example, index 2 adds 259,200,000 ms. Only the
     * label changes; reminderTime keeps its loaded value, which saveFollow compares against the
     * label.
     */
    private fun showRemindPicker() {
        val items = arrayOf("无", "1天后", "3天后", "5天后", "自定义")
        // The largest offset, 432,000,000, still fits in an Int before toLong.
        val times = longArrayOf(0, (24 * 60 * 60 * 1000).toLong(), (3 * 24 * 60 * 60 * 1000).toLong(), (5 * 24 * 60 * 60 * 1000).toLong(), 0)
        val sheet = BottomSheet.Builder(this)
                .title("选择提醒时间")
                .titleTextSize(14f)
                .gravity(Gravity.CENTER)
        for (i in items.indices) {
            val item = items[i]
            val st = String.format("<font color='#666666'>%s</font>", item)
            sheet.sheet(i, Html.fromHtml(st))
        }
        sheet.divider()
        sheet.sheet(1000, Html.fromHtml(
                "<font color='#999999'>取消</font>"
        ), Gravity.CENTER)
        sheet.listener { dialog, which ->
            if (which != 1000) {
                val duration = times[which]
                if (which == 0) { }
                else if (which == items.size - 1) {
                    showDatePicker()
                } else {
                    val scheduleTime = times[which] + Date().time
                    val scheduleTimeStr = TimeUtils.formatTimestamp(scheduleTime, "yyyy-MM-dd HH:mm:ss")
                    tvAcFollowTime!!.text = scheduleTimeStr
                }
            }
        }
        sheet.build().show()
    }

    /**
     * Limits the choice to between ten minutes and ninety days from now, with the time columns
     * hidden. The pick is shown as "yyyy-MM-dd" only.
     */
    private fun showDatePicker() {
        val minStamp = System.currentTimeMillis() + 10 * 60 * 1000
        // The L suffix matters here, because 90 days in milliseconds is 7,776,000,000, which
        // exceeds the Int range.
        val maxStamp = System.currentTimeMillis() + 90 * 24 * 60 * 60 * 1000L
        val min = TimeUtils.formatTimestamp(minStamp, "yyyy-MM-dd HH:mm")
        val max = TimeUtils.formatTimestamp(maxStamp, "yyyy-MM-dd HH:mm")
        val picker = DateTimePickerDialog(this, min, max)
        picker.setLoop(false)
        picker.setCancelText("取消", 16f, ContextCompat.getColor(this, R.color.colorGray66))
        picker.setTimeVisible(false)
        picker.setOnDateSelectedListener { date ->
            selectedDate = date
            tvAcFollowTime!!.text = TimeUtils.formatTimestamp(date.time, "yyyy-MM-dd")
        }
        picker.show(selectedDate)
    }

    /**
     * Item ids are array indices, and there is no cancel item, so any pick writes straight to the
     * label.
     */
    private fun showDepartmentPicker() {
        val sheet = BottomSheet.Builder(this)
                .title("客户部门")
                .titleTextSize(14f)
                .gravity(Gravity.CENTER)
        val departments = resources.getStringArray(R.array.customer_departments)
        var i = 0
        val j = departments.size
        while (i < j) {
            sheet.sheet(i, Html.fromHtml("<font color='#666666'>" + departments[i]
                    + "</font>"))
            i++
        }
        sheet.listener { dialog, which -> tvAcFollowDepartment!!.text = departments[which] }.build().show()
    }

    private fun showPositionPicker() {
        val sheet = BottomSheet.Builder(this)
                .title("客户职位")
                .titleTextSize(14f)
                .gravity(Gravity.CENTER)
        val positions = resources.getStringArray(R.array.customer_positions)
        var i = 0
        val j = positions.size
        while (i < j) {
            sheet.sheet(i, Html.fromHtml("<font color='#666666'>" + positions[i]
                    + "</font>"))
            i++
        }
        sheet.listener { dialog, which -> tvAcFollowJob!!.text = positions[which] }.build().show()
    }

    /**
     * Shows no sheet when customerTypes is null. A pick sets both the label and customerTypeId.
     */
    private fun showCustomerTypePicker() {
        val sheet = BottomSheet.Builder(this)
                .title("客户类型")
                .titleTextSize(12f)
                .gravity(Gravity.CENTER)
        if (customerTypes != null) {
            for (i in customerTypes.indices) {
                val customerType = customerTypes[i]
                sheet.sheet(i, Html.fromHtml("<font color='#666666'>" + customerType.getName()
                        + "</font>"))
            }
            sheet.listener { dialog, which ->
                tvAcFollowCustomer!!.text = customerTypes[which].getName()
                customerTypeId = customerTypes[which].getId()
            }.build().show()
        }
    }

    /**
     * Item ids are indices into customers_state; 1000 is cancel.
     */
    private fun showCallStatePicker() {
        val array = resources.getStringArray(R.array.customers_state)
        val sheet = BottomSheet.Builder(this)
                .title("通话状态")
                .titleTextSize(12f)
                .gravity(Gravity.CENTER)
        for (i in array.indices) {
            sheet.sheet(i, Html.fromHtml("<font color='#666666'>" + array[i]
                    + "</font>"))
        }
        sheet.divider()
                .sheet(1000, Html.fromHtml(
                        "<font color='#666666'>取消</font>"
                ))
                .listener { dialog, which ->
                    if (which != 1000) {
                        // valueOf requires each array entry to equal a SubmitState constant name
                        // exactly; any other entry throws IllegalArgumentException.
                        submitState = SubmitState.valueOf(array[which])
                        mStateView!!.text = array[which]
                    }
                }
        sheet.build().show()
    }

    /**
     * Offers only the four followStates. Picking 初访 hides the customer-type row, and picking any
     * other state shows it.
     */
    private fun showFollowStatePicker() {
        val sheet = BottomSheet.Builder(this)
                .title("跟进状态")
                .titleTextSize(12f)
                .gravity(Gravity.CENTER)
        var i = 0
        val j = followStates.size
        while (i < j) {
            sheet.sheet(i, Html.fromHtml("<font color='#666666'>" + followStates[i].name + "</font>"))
            i++
        }
        sheet.listener { dialog, which ->
            tvAcFollowState!!.text = followStates[which].name
            followState = followStates[which]
            llAcFollowCustomer!!.visibility = if (followState === FollowState.初访) View.GONE else View.VISIBLE
        }.build().show()
    }

    /**
     * Validates the name and the time label, copies the fields into a Submition, and submits it.
     * The placeholder "暂无" is not empty, so it passes the time check and cleanText then sends it
     * as "".
     */
    private fun saveFollow() {

        if (TextUtils.isEmpty(edtAcFollowName!!.text.toString())) {
            Toast.makeText(this, "请输入联系人", Toast.LENGTH_SHORT).show()
            return
        }
        if (TextUtils.isEmpty(tvAcFollowTime!!.text.toString())) {
            Toast.makeText(this, "请选择下次联系时间", Toast.LENGTH_SHORT).show()
            return
        }

        val record = Submition()
        record.followId = id
        // cleanText maps the placeholders back to "" so they are not saved as real text.
        record.remark = cleanText(edtAcFollowRemart!!.text.toString().trim())
        record.requirement = cleanText(edtAcFollowBuyneed!!.text.toString().trim())
        record.supplement = cleanText(edtAcFollowGiveneed!!.text.toString().trim())
        // If a reminder was loaded, the time text is sent while that reminder is still in the
        // future or once another time was chosen. If none was loaded, the text is always sent, with
        // the placeholder cleaned to "".
        if (reminderTime != 0L) {
            // Example: a reminder loaded as two hours past with its label unchanged is both past
            // and equal, so scheduleTime is left unset.
            if (Date(reminderTime).after(Date()) || tvAcFollowTime!!.text.toString().trim() != TimeUtils.formatTimestamp(reminderTime, "yyyy-MM-dd HH:mm:ss")) {
                record.scheduleTime = cleanText(tvAcFollowTime!!.text.toString().trim())
            }
        } else {
            record.scheduleTime = cleanText(tvAcFollowTime!!.text.toString().trim())
        }

        // The contact is sent only when it is non-blank and not the "未知" placeholder; otherwise it
        // stays unset.
        if (!TextUtils.isEmpty(edtAcFollowName!!.text.toString().trim())) {
            if (edtAcFollowName!!.text.toString().trim() != "未知") {
                record.contact = edtAcFollowName!!.text.toString().trim()
            }
        }

        if (!TextUtils.isEmpty(tvAcFollowNumber!!.text.toString().trim())) {
            if (tvAcFollowNumber!!.text.toString().trim() != "未知") {
                // The phone comes from followInfo, not from the label, so a masked label still
                // sends the full number.
                record.phone = followInfo!!.getPhone()
            }
        }
        record.email = cleanText(edtAcFollowEmail!!.text.toString().trim())
        record.job = cleanText(tvAcFollowJob!!.text.toString().trim())
        record.department = cleanText(tvAcFollowDepartment!!.text.toString().trim())
        record.followState = followState
        // Duration, call time and end time are copied unchanged from the loaded record; the user
        // never edits them.
        record.duration = followInfo!!.getDuration()
                .toInt()
        record.callTime = TimeUtils.formatTimestamp(followInfo!!.getCallTime(), "yyyy-MM-dd HH:mm:ss")
        record.endTime = TimeUtils.formatTimestamp(followInfo!!.getEndTime(), "yyyy-MM-dd HH:mm:ss")
        record.productId = linkedId
        record.cid = followInfo!!.getCid()
        // The type is sent only when the state is not 初访, which matches when its row is visible.
        if (followState !== FollowState.初访) {
            record.type = customerTypeId
        }
        record.state = submitState
        showHUD("更新中...")
        CrmApi.getInstance()
                .submitCustomer(record, object : RequestListener {
                    // On success it confirms, posts true under the tag "follow_detail_changed" for
                    // any EventBus subscribers, then closes the screen.
                    override fun onFinish() {
                        dismissAllHud()
                        Toast.makeText(this@FollowStateDetailActivity, "更新跟进动态成功", Toast.LENGTH_SHORT).show()
                        EventBus.getDefault().post(true, "follow_detail_changed")
                        finish()
                    }

                    // On failure the screen stays open with the edits intact, so the user can save
                    // again.
                    override fun onError(code: Int, msg: String?) {
                        Toast.makeText(this@FollowStateDetailActivity, "更新跟进动态失败，请重试", Toast.LENGTH_SHORT).show()
                        dismissAllHud()
                    }
                })
    }

    /**
     * Turns empty text and the two placeholders "暂无" and "未知" into "".
     */
    private fun cleanText(text: String): String {
        return if (TextUtils.isEmpty(text) || text == "暂无" || text == "未知") {
            ""
        } else {
            text
        }
    }

    /**
     * Pauses only a playing player and marks it, so onResume knows to restart; the ticker exits on
     * the flag.
     */
    override fun onPause() {
        super.onPause()
        if (player.isPlaying) {
            pausedInBackground = true
            player.pause()
        }
    }

    /**
     * Resumes only playback that onPause stopped, clears pausedByUser, and starts a new ticker.
     */
    override fun onResume() {
        super.onResume()
        if (pausedInBackground) {
            pausedInBackground = false
            player.start()
            pausedByUser = false
            Thread(PlaybackTicker()).start()
        }
    }

    /**
     * Stops and releases the shared player; it cannot be used after this.
     */
    override fun onDestroy() {
        if (player.isPlaying)
            player.stop()
        player.release()
        super.onDestroy()
    }
}
