/*
 * Shows a paged list of CallRecord items fetched through CrmApi and lets the user pick records and
 * remove them from the list. A long press on a row sets selectMode and swaps the navigation bar to
 * its selection view. Row taps then add or remove entries in selectedCustomers, keyed by
 * uniqueKey, and syncSelectedCount keeps the title and the header checkbox in step with that map.
 * The floating button joins the selected keys and opens a bottom sheet or dialog; a successful
 * request leaves select mode and reloads the list. An event-bus message tagged
 * customer_state_changed also reloads the list.
 */
package com.galvavia.autotel.ui.customer

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Vibrator
import android.support.design.widget.FloatingActionButton
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.AppCompatTextView
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.Toast
import com.cocosw.bottomsheet.BottomSheet
import com.galvavia.autotel.R
import com.galvavia.autotel.base.RecyclerActivity
import com.galvavia.autotel.base.trackClick
import com.galvavia.autotel.pub.CompanyElementHolder
import com.galvavia.autotel.pub.ShareHelper
import com.galvavia.autotel.support.bindView
import com.galvavia.autotel.ui.WorkActivity
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.RequestListener
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.company.CallRecord
import com.galvavia.model.paging.PagedList
import com.galvavia.widget.StateButton
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

class PendingCallActivity : RecyclerActivity<CallRecord, PendingCallActivity.PendingViewHolder>() {

    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, PendingCallActivity::class.java))
        }
    }

    /**
     * Every row bind reads this flag, so after changing it the adapter must be notified, as
     * setSelectMode does.
     */
    private var selectMode = false//是否开启选择模式

    /**
     * Set only while syncSelectedCount changes the checkbox from code. The checkbox listener then
     * ignores the change; without the guard, deselecting one row would uncheck the box and clear
     * the whole selection.
     */
    private var syncingCheckBox = false

    /**
     * Keyed by uniqueKey, so selecting the same record twice keeps one entry. Only the keys are
     * sent in requests, and the size drives the title.
     */
    private var selectedCustomers: MutableMap<String, CallRecord> = HashMap()

    private val mPendingActionButton by bindView<FloatingActionButton>(R.id.ac_peding_floatingActionButton)

    /**
     * Created lazily, but onDestroy calls cancel on it, so it is created at the latest then even
     * if nothing vibrated.
     */
    private val systemService by lazy { getSystemService(Context.VIBRATOR_SERVICE) as Vibrator }

    /**
     * These header views come from the navigation bar's custom view and are null when the bar or
     * the view is missing, so every use goes through a safe call.
     */
    private val mCustomRightButton by lazy { navigationBar?.customView?.findViewById<StateButton>(R.id.action_button) }

    private val mCustomCheckBox by lazy { navigationBar?.customView?.findViewById<AppCompatCheckBox>(R.id.checkBox) }

    private val mCustomCheckLayout by lazy { navigationBar?.customView?.findViewById<View>(R.id.checkBoxActionLayout) }

    private val mCustomTitleTextView by lazy { navigationBar?.customView?.findViewById<AppCompatTextView>(R.id.selectTipView) }

    override fun createViewHolder(parent: ViewGroup): PendingViewHolder = PendingViewHolder(parent)

    override fun requestPage(page: Int, callback: ResponseCallback<PagedList<CallRecord>>) {
        CrmApi.getInstance().listAllCustomers(page, callback)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setPrimaryActionClickListener { v: View ->
            v.trackClick()
            WorkActivity.launch(this@PendingCallActivity)
        }

        mPendingActionButton.setOnClickListener {
            // An empty joined string means nothing is selected.
            if (TextUtils.isEmpty(joinSelectedKeys())) {
                Toast.makeText(this@PendingCallActivity, "请选择客户", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // A checked header box means select-all is on, so the sheet also offers clearing the
            // whole list; otherwise it goes straight to removing the selection.
            if (mCustomCheckBox?.isChecked == true) {
                //移除当前选中状态下的所有客户
                BottomSheet.Builder(this@PendingCallActivity)
                        .title("选择")
                        .titleTextSize(13.0f)
                        .sheet(0x01, "移除当前选中的客户", Gravity.CENTER)
                        .sheet(0x02, Html.fromHtml(getString(R.string.destroy_alert_fmt, "清空待拨打列表")), Gravity.CENTER)
                        .divider()
                        .sheet(0x00, Html.fromHtml(getString(R.string.cancel_dialog)), Gravity.CENTER)
                        .listener(DialogInterface.OnClickListener { _, which ->
                            when (which) {
                                // Item 0x00 (cancel) has no branch here, so choosing it only
                                // closes the sheet.
                                0x01 -> {
                                    showRemoveDialog(joinSelectedKeys())
                                }

                                0x02 -> {
                                    showClearAllDialog()
                                }
                            }
                        })
                        .show()

            } else {
                //移除当前选中的客户
                showRemoveDialog(joinSelectedKeys())
            }
        }


        ShareHelper(this).loadFriendList()
    }

    /**
     * 弹出窗口
     */
    private fun showRemoveDialog(keys: String) {
        // The keys are captured when the sheet opens, so changes to the selection afterwards do
        // not affect this request. Only item 0x01 starts removal; the -0x01 cancel item falls
        // through.
        BottomSheet.Builder(this@PendingCallActivity)
                .title("您确定要将当前选中的客户移除吗？")
                .titleTextSize(13.0f)
                .sheet(0x01, Html.fromHtml(getString(R.string.destroy_alert_fmt, "移除")), Gravity.CENTER)
                .divider()
                .sheet(-0x01, Html.fromHtml(getString(R.string.cancel_dialog)), Gravity.CENTER)
                .listener(DialogInterface.OnClickListener { _, which ->
                    if (which == 0x01) {
                        //移除客户
                        removeCustomer(keys)
                    }
                }).build().show()
    }

    /**
     * The key is the comma-joined selection. On success the selection is cleared, select mode ends
     * and the list reloads. On error the selection stays and the message shows the code in
     * brackets, such as "failed(500)".
     */
    private fun removeCustomer(key: String) {
        showHUD("")
        CrmApi.getInstance().addCustomerToGroup(key, "1", object : RequestListener {
            override fun onFinish() {
                dismissAllHud()
                resetAndShowSuccessSnack("移除成功")
                setSelectMode(false)
                showRefreshing()
            }

            override fun onError(code: Int, message: String) {
                dismissAllHud()
                showMessage(message + "($code)")
            }

        })
    }


    /**
     * 弹出窗口
     */
    private fun showClearAllDialog() {
        // Not cancelable, so the user must press a button. Success reloads the list, shows a toast
        // and leaves select mode; on error only the message is shown.
        AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("提示")
                .setMessage("确定要清空全部客户吗?")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", DialogInterface.OnClickListener { dialog, which ->
                    showHUD("")
                    CrmApi.getInstance().logout(object : RequestListener {
                        override fun onFinish() {
                            dismissAllHud()
                            showRefreshing()
                            Toast.makeText(this@PendingCallActivity, "清空待拨打列表成功", Toast.LENGTH_SHORT).show()
                            setSelectMode(false)
                        }

                        override fun onError(code: Int, message: String?) {
                            dismissAllHud()
                            showMessage(message)
                        }

                    })
                }).create().show()
    }


    private fun setSelectMode(select: Boolean) {
        selectMode = select
        // Pull-to-refresh is off while selecting and turned back on when select mode ends.
        setListRefreshEnabled(!select)
        if (select) {
            navigationBar?.setNavigationDisplayedChild(1)
            mCustomTitleTextView?.text = getString(R.string.selected_title)
            mCustomRightButton?.setOnClickListener({ v: View ->
                v.trackClick()
                setSelectMode(false)
            })
            // Each new session starts unchecked. The listeners below are installed again every
            // time select mode is entered.
            mCustomCheckBox?.isChecked = false
            mCustomCheckBox?.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
                if (syncingCheckBox) return@setOnCheckedChangeListener
                if (isChecked) {
                    val adapter = mAdapter
                    // Select-all covers only the rows the adapter has loaded. With 20 of 50
                    // records loaded, the title shows a count of 20.
                    adapter?.getItemList()?.forEach {
                        selectedCustomers[it.uniqueKey] = it
                    }

                    //设置展示文本
                    mCustomTitleTextView?.text = getString(R.string.selected_title_count, selectedCustomers.size)
                } else {
                    selectedCustomers.clear()
                    mCustomTitleTextView?.text = getString(R.string.selected_title)
                }
                notifyAdapterChanged()
            }
            // Toggling the box here fires the checked-change listener above, which updates the map
            // and the rows.
            mCustomCheckLayout?.setOnClickListener({ v: View ->
                v.trackClick()
                val checkBox = mCustomCheckBox
                checkBox?.let {
                    it.isChecked = !it.isChecked
                    if (!it.isChecked) {
                        mCustomTitleTextView?.text = getString(R.string.selected_title)
                    }
                }
            })
            mPendingActionButton.visibility = View.VISIBLE
        } else {
            navigationBar?.setNavigationDisplayedChild(0)
            // Leaving select mode always drops the selection.
            selectedCustomers.clear()
            mPendingActionButton.visibility = View.GONE
        }
        // Rebinds every row so its check icon and click handlers match the current mode.
        notifyAdapterChanged()
    }

    override fun getLayoutId(): Int = R.layout.activity_pending_call


    /**
     * Rows reuse CompanyElementHolder's binding and add a check marker. Click and long-click
     * handlers are set on every bind because the mode can change between binds.
     */
    inner class PendingViewHolder(parent: ViewGroup) : CompanyElementHolder(layoutInflater.inflate(R.layout.item_customer_dustbin, parent, false)) {

        private val checkView: TextView = itemView.findViewById<View>(R.id.item_customer_check) as TextView

        override fun bind(data: CallRecord, position: Int) {
            super.bind(data, position)
            if (selectMode) {
                checkView.visibility = View.VISIBLE
                //判定如果是选中状态
                if (selectedCustomers.containsKey(data.getUniqueKey())) {
                    checkView.setBackgroundResource(R.drawable.ic_customer_selected)
                } else {
                    checkView.setBackgroundResource(R.drawable.ic_customer_unselect)
                }
                itemView.isClickable = true
                itemView.isLongClickable = false
                // Flips this record's entry and icon in place without notifying the adapter, then
                // updates the title and the header box.
                itemView.setOnClickListener {
                    if (selectedCustomers.containsKey(data.getUniqueKey())) {
                        selectedCustomers.remove(data.getUniqueKey())
                        checkView.setBackgroundResource(R.drawable.ic_customer_unselect)
                    } else {
                        selectedCustomers.put(data.getUniqueKey(), data)
                        checkView.setBackgroundResource(R.drawable.ic_customer_selected)
                    }
                    syncSelectedCount()
                }
            } else {
                checkView.visibility = View.GONE
                itemView.isClickable = false
                itemView.isLongClickable = true
                // Returns false, so the long press is not reported as consumed.
                itemView.setOnLongClickListener {
                    //进入选择模式
                    if (!selectMode) {
                        // A 60 ms buzz confirms that select mode was entered.
                        systemService.vibrate(60)
                        setSelectMode(true)
                    }
                    return@setOnLongClickListener false
                }
            }
        }
    }


    /**
     * 同步选择数量
     */
    private fun syncSelectedCount() {
        val size = selectedCustomers.size
        mCustomTitleTextView?.text = if (size > 0) getString(R.string.selected_title_count, size) else getString(R.string.selected_title)
        // Null when there is no adapter, and then the select-all comparison below is false.
        val itemCount = mAdapter?.itemCount
        //全选
        syncingCheckBox = true
        // The box is checked only when every loaded row is selected and the list is not empty: 10
        // of 10 checks it, 9 of 10 unchecks it.
        mCustomCheckBox?.isChecked = (size == itemCount && itemCount != 0)
        syncingCheckBox = false
    }


    /**
     * 状态改变之后通知
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "customer_state_changed")
    fun updateStateChanged(chanaged: Boolean) {
        // The boolean argument is ignored, and every matching event reloads the list.
        showRefreshing()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Stops any vibration that is still running when the screen is destroyed.
        systemService.cancel()
    }

    /**
     * Produces, for example, "a,b" for two keys and an empty string when nothing is selected. The
     * order follows HashMap iteration.
     */
    private fun joinSelectedKeys(): String {
        return selectedCustomers.keys.joinToString(",")
    }
}
