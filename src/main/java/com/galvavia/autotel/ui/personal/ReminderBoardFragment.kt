/*
 * Shows a paged list of reminders, with rows loaded page by page through CrmApi.listReminders.
 * Tapping a row opens a ReminderActionDialog, and saving it marks a ReminderModel item as sent and
 * redraws only that row. A row's delete icon opens a bottom-sheet confirmation. Confirming sends
 * the reminder id to CrmApi, and the row is removed once the call finishes. A "reminder_changed"
 * event, or the retry action, reloads the whole list.
 */
package com.galvavia.autotel.ui.personal

import android.content.DialogInterface
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cocosw.bottomsheet.BottomSheet
import com.coorchice.library.SuperTextView
import com.galvavia.autotel.R
import com.galvavia.autotel.base.ItemCallback
import com.galvavia.autotel.base.RecyclerFragment
import com.galvavia.autotel.base.ReloadViewHolder
import com.galvavia.autotel.base.trackClick
import com.galvavia.autotel.dialog.ReminderActionDialog
import com.galvavia.bean.ReminderModel
import com.galvavia.display.IReminderDisplayable
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.RequestListener
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.paging.PagedList
import com.galvavia.support.TimeUtils
import com.mikepenz.iconics.view.IconicsTextView
import org.simple.eventbus.Subscriber

class ReminderBoardFragment: RecyclerFragment<IReminderDisplayable, ReloadViewHolder<IReminderDisplayable>>() {

    override fun createViewHolder(parent: ViewGroup): ReloadViewHolder<IReminderDisplayable> {
        return newViewHolder(parent)
    }

    override fun onContentCreated(view: View) {
        super.onContentCreated(view)
        setRetryAction { refreshData() }

        setOnItemClickListener(object : ItemCallback<IReminderDisplayable> {
            override fun onValueChanged(idx: Int, item: IReminderDisplayable) {
                // The cast is soft, so items that are not ReminderModel still get their row
                // redrawn but are not marked as sent.
                ReminderActionDialog(activity!!, item)
                    .setOnSavedCallback {
                        (item as? ReminderModel)?.markRemindSent()
                        adapter?.notifyItemChanged(idx)
                    }.show()
            }
        })
    }

    protected fun newViewHolder(parent: ViewGroup): ReminderViewHolder {
        return ReminderViewHolder(parent)
    }

    override fun requestData(page: Int, callback: ResponseCallback<PagedList<IReminderDisplayable>>) {
        CrmApi.getInstance().listReminders(page, callback)
    }

    /**
     * Sheet id 1 is the confirm entry, and 1000 is cancel; any id other than 1 closes the sheet
     * without doing anything.
     */
    private fun confirmDelete(reminder: IReminderDisplayable, idx: Int) {
        BottomSheet.Builder(activity!!).run {
            title("确认要删除本条提醒？")
            titleTextSize(13f)
            sheet(1, Html.fromHtml(getString(R.string.destroy_alert_fmt, "删除")), 17)
            divider()
            sheet(1000, Html.fromHtml(getString(R.string.cancel_dialog)), 17)
            listener(DialogInterface.OnClickListener { _, which ->
                when (which) {
                    1 -> {
                        // The reminder's key is taken as a Number and widened to Long to form the
                        // id sent to the server; idx is passed along unchanged for removing the
                        // row.
                        deleteReminder((reminder.key as Number).toLong(), idx)
                    }

                    else -> {
                    }
                }
            })
        }.build().show()
    }

    /**
     * The adapter row is removed only in onFinish, so on error the list keeps the row and a snack
     * shows the server's message and code.
     */
    private fun deleteReminder(reminderId: Long, idx: Int) {
        CrmApi.getInstance().reopenFollowUp(reminderId, object : RequestListener {
            override fun onFinish() {
                showSnackSuccess("删除成功")
                adapter?.removeItem(idx)
            }

            override fun onError(code: Int, error: String) {
                showSnackError("删除失败：${error}(${code})")
            }

        })
    }

    /**
     * The Boolean payload is ignored; any post under this tag triggers a full reload.
     */
    @Subscriber(tag = "reminder_changed")
    fun onEventChanged(reminder: Boolean) {
        refreshData()
    }

    inner class ReminderViewHolder(parent: ViewGroup)
        : ReloadViewHolder<IReminderDisplayable>(layoutInflater.inflate(R.layout.item_reminder, parent, false)) {

        private val iTitleView by lazy { itemView.findViewById<TextView>(R.id.reminder_title) }
        private val iContentView by lazy { itemView.findViewById<TextView>(R.id.reminder_content) }
        private val iTimeView by lazy { itemView.findViewById<TextView>(R.id.reminder_time) }
        private val iStateView by lazy { itemView.findViewById<SuperTextView>(R.id.reminder_read_state) }
        private val iDeleteView by lazy { itemView.findViewById<IconicsTextView>(R.id.reminder_delete) }

        override fun bind(data: IReminderDisplayable, idx: Int) {
            iTitleView.text = data.title
            iContentView.text = data.content
            iTimeView.text = TimeUtils.formatTimestamp(data.remindTime, "yyyy-MM-dd HH:mm")
            // The solid colour and the visibility are set inside each branch: repeatType 1 hides
            // the state view (with a red solid), and any other value shows it in green.
            iStateView.setSolid(if (data.repeatType == 1) {
                iStateView.visibility = View.GONE
                getResColor(R.color.errorRed)
            } else {
                iStateView.visibility = View.VISIBLE
                getResColor(R.color.success_green)
            })

            iDeleteView.setOnClickListener {
                it.trackClick()
                // The list index is taken as adapterPosition minus 2, read at click time, so a
                // holder at position 5 asks to remove item 3.
                confirmDelete(data, adapterPosition - 2)
            }

        }

    }

    companion object Factory {
        fun newInstance(): ReminderBoardFragment {
            return ReminderBoardFragment()
        }
    }
}
