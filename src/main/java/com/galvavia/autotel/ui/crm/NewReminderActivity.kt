/*
 * Collects the fields of a new reminder and submits them through CrmApi.addFollowRecord. The time
 * comes from a bottom sheet of preset offsets or a date-time picker, and the reminder item comes
 * from a string-array sheet. Customer and contact are chosen on separate list screens, whose picks
 * arrive as event bus messages handled by the two subscriber methods. Those handlers fill
 * customerId and followerId, which the follower row and the save step depend on, so a customer
 * must be picked before its contact. On success the screen posts a change event and closes.
 */
package com.galvavia.autotel.ui.crm

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Html
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.cocosw.bottomsheet.BottomSheet
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.RequestListener
import com.galvavia.model.company.CallRecord
import com.galvavia.model.company.CompanyContact
import com.galvavia.picker.widget.date.DateTimePickerDialog
import com.galvavia.support.TimeUtils
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode
import java.util.Date

/**
 * 新增提醒
 */
class NewReminderActivity : AtcBaseActivity(), View.OnClickListener {

    private var timeView: TextView? = null
    private var customerView: TextView? = null
    private var followerView: TextView? = null
    private var contentView: TextView? = null
    private var remarkView: EditText? = null
    /**
     * Set only by searchCustomer; while null, the follower row refuses to open and saving is
     * blocked.
     */
    private var customerId: Long? = null
    /**
     * Set only by searchContact; saving is refused while it is null.
     */
    private var followerId: Long? = null

    //选择时间
    private var reminderDate = Date()

    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, NewReminderActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_reminder)
        title = "新增提醒"

        val viewIds = listOf(
            R.id.activity_new_reminder_layout_time,    //时间
            R.id.activity_new_reminder_layout_customer,//客户
            R.id.activity_new_reminder_layout_content, //事项
            R.id.activity_new_reminder_layout_follower,//对象
            R.id.activity_new_reminder_btn_save        //保存
        )
        // All five rows route to onClick, which dispatches on the view id.
        viewIds.forEach { findViewById<View>(it).setOnClickListener(this) }

        timeView = findViewById(R.id.activity_new_reminder_tv_time)
        customerView = findViewById(R.id.activity_new_reminder_tv_customer)
        followerView = findViewById(R.id.activity_new_reminder_tv_follower)
        contentView = findViewById(R.id.activity_new_reminder_tv_content)
        remarkView = findViewById(R.id.activity_new_reminder_edt_remark)

        // Prefills the current time, so the empty-time check in saveReminder passes unless the
        // text is cleared elsewhere.
        timeView?.text = TimeUtils.formatTimestamp(Date().time, "yyyy-MM-dd HH:mm")
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.activity_new_reminder_layout_time -> {
                showTimeOptions()
            }
            R.id.activity_new_reminder_layout_customer -> {
                startActivity(Intent(this, CustomerListActivity::class.java))
            }
            R.id.activity_new_reminder_layout_content -> {
                initNavigationBar()
            }
            R.id.activity_new_reminder_layout_follower -> {
                // The contact list is scoped to one customer, so it needs customerId passed as the
                // "cid" extra.
                if (customerId == null) {
                    resetAndShowErrorSnack("请先选择提醒客户")
                } else {
                    val intent = Intent(this, CustomerContactsListActivity::class.java)
                    intent.putExtra("cid", customerId!!)
                    startActivity(intent)
                }
            }
            R.id.activity_new_reminder_btn_save -> {
                saveReminder()
            }
        }
    }

    /**
     * 选择时间
     */
    private fun showTimeOptions() {
        val options = arrayOf("无", "1天后", "3天后", "5天后", "自定义")
        // Entries are millisecond offsets aligned by index with options; 3600L * 24 * 1000 =
        // 86,400,000 ms is one day. The first and last entries are 0 because those choices add no
        // offset.
        val optionsValue = longArrayOf(0, 3600L * 24 * 1000, 3L * 3600 * 24 * 1000, 5L * 3600 * 24 * 1000, 0)
        val dialog = BottomSheet.Builder(this).title("选择提醒时间").titleTextSize(14f).gravity(17)
        for (i in options.indices) {
            val option = options[i]
            dialog.sheet(i, Html.fromHtml("<font color='#666666'>%s</font>".format(option)))
        }
        dialog.divider()
        // Id 1000 lies outside the option indices 0..4, so the listener can tell the cancel row
        // apart.
        dialog.sheet(1000, Html.fromHtml("<font color='#999999'>取消</font>"), Gravity.CENTER)
        dialog.listener(DialogInterface.OnClickListener { dialog, which ->
            if (which != 1000) {
                val selectedValue = optionsValue[which]
                // Index 0 leaves the displayed time as it was.
                if (which != 0) {
                    // The last index (4) opens the picker instead of applying an offset.
                    if (which == options.size - 1) {
                        //自定义
                        showDatePicker()
                    } else {
                        // Example: choosing index 2 adds 259,200,000 ms, three days from now.
                        val timestamp = optionsValue[which] + Date().time
                        timeView?.text = TimeUtils.formatTimestamp(timestamp, "yyyy-MM-dd HH:mm:ss")
                    }
                }
            }
        })
        dialog.build().show()
    }

    /**
     * 日期选择器
     */
    private fun showDatePicker() {
        // Earliest allowed time is 10 minutes ahead: 1000 * 60 * 10 = 600,000 ms, which fits in
        // Int.
        val minTimestamp = System.currentTimeMillis() + 1000 * 60 * 10
        // The 1000L forces Long math, because 90 days is 7,776,000,000 ms, above Int's maximum.
        val maxTimestamp = System.currentTimeMillis() + 1000L * 3600 * 24 * 90
        DateTimePickerDialog(
                this,
                TimeUtils.formatTimestamp(minTimestamp, "yyyy-MM-dd HH:mm"),
                TimeUtils.formatTimestamp(maxTimestamp, "yyyy-MM-dd HH:mm")
        ).setLoop(false)
                .setCancelText("取消", 16f, ContextCompat.getColor(this, R.color.colorGray66))
                .setTimeVisible(true)
                .setOnDateSelectedListener(object : DateTimePickerDialog.OnDateSelectedListener {
                    override fun onDateSelected(date: Date) {
                        reminderDate = date
                        timeView?.text = TimeUtils.formatTimestamp(date.time, "yyyy-MM-dd HH:mm")
                    }
                }).show(reminderDate)
    }

    /**
     * 选择提醒事项
     */
    private fun initNavigationBar() {
        val dialog = BottomSheet.Builder(this).title("提醒事项").titleTextSize(12f).gravity(17)
        val content = resources.getStringArray(R.array.customer_reminder)
        for (i in content.indices) {
            val item = content[i]
            dialog.sheet(i, Html.fromHtml("<font color='#666666'>$item</font>"))
        }
        dialog.listener(object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                // The sheet ids are the array indices, so which indexes straight back into
                // content.
                contentView?.text = content[which]
            }
        })
        dialog.build().show()
    }

    /**
     * 保存
     */
    private fun saveReminder() {
        // Calling toString on a null text yields "null", which is not empty.
        val timeInStr = timeView?.text.toString().trim()
        if (timeInStr.isEmpty()) {
            resetAndShowErrorSnack("请添加日期")
            return
        }
        if (customerId == null) {
            resetAndShowErrorSnack("请选择提醒客户")
            return
        }
        if (followerId == null) {
            resetAndShowErrorSnack("请添加提醒对象")
            return
        }
        val contentInStr = contentView?.text.toString().trim()
        if (contentInStr.isEmpty()) {
            resetAndShowErrorSnack("请添加提醒事项")
            return
        }

        //时间类型
        val time = TimeUtils.parseDate(timeView!!.text.toString().trim(), "yyyy-MM-dd HH:mm")

        showHUD("")
        // The API takes seconds, so milliseconds are divided by 1000; for example,
        // 1,700,000,000,000 ms becomes 1,700,000,000.
        CrmApi.getInstance().addFollowRecord(time.time / 1000, customerId!!, followerId!!, contentView?.text.toString().trim(), remarkView?.text.toString().trim(), object : RequestListener {
            override fun onFinish() {
                dismissAllHud()
                Toast.makeText(this@NewReminderActivity, "新增提醒成功", Toast.LENGTH_SHORT).show()
                // Tells subscribers of "reminder_changed" that reminder data changed before this
                // screen closes.
                EventBus.getDefault().post(true, "reminder_changed")
                finish()
            }

            override fun onError(errorCode: Int, trace: String) {
                dismissAllHud()
                // Shows the server trace and error code; the screen stays open so the user can
                // retry.
                resetAndShowErrorSnack("新增提醒失败：$trace($errorCode)")
            }
        })
    }

    /**
     * 绑定客户信息
     */
    @Subscriber(tag = "customer_search", mode = ThreadMode.MAIN)
    fun searchCustomer(item: CallRecord) {
        // Delivered on the main thread, so the view can be updated directly here.
        customerView!!.text = item.companyName
        customerId = item.customerId
    }

    /**
     * 绑定联系人信息
     */
    @Subscriber(tag = "CUSTOMER_CONTACTS", mode = ThreadMode.MAIN)
    fun searchContact(item: CompanyContact) {
        followerView!!.text = item.name
        // The contact's cid is kept as the follower id that saveReminder sends.
        followerId = item.cid
    }

}
