/*
 * Displays a paged list of system notifications loaded from CrmApi and groups neighbouring items
 * under shared time headers. requestPage, createPageInfo, toList and createViewHolder override
 * RecyclerActivity hooks. toList gives every item a SectionTimeWrapper, and
 * NotificationViewHolder.bind reads that wrapper's showTime flag to decide whether the time label
 * appears. A row with level 2 opens its reminder on tap: fetchReminder loads the reminder by id
 * and shows it in a ReminderActionDialog.
 */
package com.galvavia.autotel.ui.message

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.coorchice.library.SuperTextView
import com.galvavia.autotel.R
import com.galvavia.autotel.base.PagingConfig
import com.galvavia.autotel.base.RecyclerActivity
import com.galvavia.autotel.base.ReloadViewHolder
import com.galvavia.autotel.dialog.ReminderActionDialog
import com.galvavia.display.IReminderDisplayable
import com.galvavia.display.ISystemNotificationDisplayable
import com.galvavia.display.SectionTimeWrapper
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.paging.PagedList
import com.galvavia.support.TimeUtils
import kotlin.math.abs

class SystemNotificationActivity : RecyclerActivity<ISystemNotificationDisplayable, ReloadViewHolder<ISystemNotificationDisplayable>>() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, SystemNotificationActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.system_notification)
    }

    override fun createViewHolder(parent: ViewGroup): ReloadViewHolder<ISystemNotificationDisplayable> {
        return createNotificationViewHolder(parent)
    }

    protected fun createNotificationViewHolder(parent: ViewGroup): NotificationViewHolder {
        return NotificationViewHolder(parent)
    }

    /**
     * Fetches a single page by number; the result or error is delivered through the supplied
     * callback.
     */
    override fun requestPage(page: Int, callback: ResponseCallback<PagedList<ISystemNotificationDisplayable>>) {
        CrmApi.getInstance().listSystemNotifications(page, callback)
    }

    override fun createPageInfo(): PagingConfig {
        return PagingConfig.default
    }

    /**
     * Sorts the page newest first and sets each item's section. An item starts a new section,
     * showing its own time, when it is more than 30 minutes (1,800,000 ms) from the current
     * section's start time. Otherwise it takes over that start time and hides its label. Example:
     * 10:00, 9:50 and 9:20 give 10:00 shown, 9:50 hidden (10 min from 10:00) and 9:20 shown,
     * because it is 40 minutes from the section start 10:00, not from 9:50.
     */
    override fun toList(
        datas: ArrayList<ISystemNotificationDisplayable>,
        last: ISystemNotificationDisplayable?
    ): List<ISystemNotificationDisplayable> {
        // An empty page skips sectioning and is handled entirely by the base implementation.
        if (datas.isEmpty()) {
            return super.toList(datas, last)
        }
        val ret = ArrayList<ISystemNotificationDisplayable>()
        // newest first
        datas.sortedByDescending { it.time }
            .forEach {
                if (ret.isEmpty()) {
                    val time = it.time
                    if (last != null) {
                        // The first item of a page is measured against last's section start, so a
                        // section that continues from the previous page does not repeat its
                        // header.
                        val sTime = last.section.time
                        if (abs(sTime - time) > 30 * 60 * 1000) {
                            // 隔了30分钟显示时间
                            it.section = SectionTimeWrapper(time, true, it)
                        } else {
                            it.section = SectionTimeWrapper(sTime, false, it)
                        }
                    } else {
                        // 返回第一条，要显示时间
                        it.section = SectionTimeWrapper(time, true, it)
                    }
                } else {
                    // The gap is measured from the previous row's section start, so a long run of
                    // closely spaced items still breaks once it spans more than 30 minutes.
                    val sTime = ret.last().section.time
                    val cTime = it.time
                    if (abs(sTime - cTime) > 30 * 60 * 1000) {
                        it.section = SectionTimeWrapper(cTime, true, it)
                    } else {
                        it.section = SectionTimeWrapper(sTime, false, it)
                    }
                }
                ret.add(it)
            }
        return ret
    }

    inner class NotificationViewHolder(parent: ViewGroup) :
        ReloadViewHolder<ISystemNotificationDisplayable>(
            layoutInflater.inflate(R.layout.item_system_notification, parent, false)
        ) {

        /**
         * The views are looked up lazily, once per holder, and then reused for every later bind.
         */
        private val iTimeLabel by lazy {
            itemView.findViewById<TextView>(R.id.system_notification_time)
        }

        private val iTitleView by lazy {
            itemView.findViewById<TextView>(R.id.system_notification_title)
        }

        private val iContentView by lazy {
            itemView.findViewById<TextView>(R.id.system_notification_content)
        }

        private val iTypeView by lazy {
            itemView.findViewById<SuperTextView>(R.id.system_notification_type)
        }

        override fun bind(data: ISystemNotificationDisplayable, position: Int) {
            if (data.section.showTime) {
                iTimeLabel.visibility = View.VISIBLE
                iTimeLabel.text = TimeUtils.formatSmartDate(data.time)
            } else {
                iTimeLabel.visibility = View.GONE
            }
            iTitleView.text = data.title
            val content = data.content
            // Content that is empty or only whitespace is shown as "--".
            iContentView.text = if (TextUtils.isEmpty(content.trim())) "--" else content
            // Level 1 gets a green badge and level 2 a primary-coloured badge; no branch handles
            // any other level.
            if (data.level == 1) {
                iTypeView.setSolid(getResColor(R.color.robotGreen))
                iTypeView.text = "公告"
            } else if (data.level == 2) {
                iTypeView.setSolid(getResColor(R.color.colorPrimary))
                iTypeView.text = "提醒"
                // The notification key is cast to Number and widened to Long to serve as the
                // reminder id.
                itemView.setOnClickListener {
                    // 查看提醒
                    fetchReminder((data.key as Number).toLong())
                }
            }
        }
    }

    private fun fetchReminder(reminderId: Long) {
        showHUD("获取提醒")
        // The dialog opens only when the request succeeds with non-null data; a null result shows
        // nothing.
        CrmApi.getInstance().getReminder(reminderId, object : ResponseCallback<IReminderDisplayable> {
            override fun onSuccess(data: IReminderDisplayable?) {
                showLoadingHud()
                data?.run {
                    ReminderActionDialog(
                            this@SystemNotificationActivity,
                        this
                    )
                            .show()
                }
            }

            // The failure message shown to the user includes both the server message and its code.
            override fun onError(code: Int, message: String?) {
                showLoadingHud()
                showMessage("获取提醒内容失败: ${message}(${code})")
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_intention_message
    }
}
