/*
 * Manages a paged, searchable bin of customer records, where the user can select entries and
 * either restore them or delete them for good. The primary action toggles the list into selection
 * mode, which shows a check icon on each row and a select-all bar, and disables search and list
 * refresh. The selection lives in selectList, keyed by each record's uniqueKey. The edit toggle,
 * the select-all checkbox and the inner row holder all share it, and the holder reads editMode and
 * selectList on every bind. Restore and delete send the selected keys as one comma-joined string,
 * then reset edit mode, reload the list and post a tag on the event bus.
 */
package com.galvavia.autotel.ui.crm

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.galvavia.autotel.R
import com.galvavia.autotel.base.RecyclerActivity
import com.galvavia.autotel.base.ReloadViewHolder
import com.galvavia.autotel.pub.CompanyElementHolder
import com.galvavia.autotel.support.bindView
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.RequestListener
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.company.CallRecord
import com.galvavia.model.paging.PagedList
import com.galvavia.widget.ClearEditText
import org.simple.eventbus.EventBus

class CustomerTrashActivity : RecyclerActivity<CallRecord, CustomerTrashActivity.CompanyDustbinHolder>() {
    private val customerCbSelector: CheckBox by bindView(R.id.customer_cb_selsect)
    private val customerLlSelect: LinearLayout by bindView(R.id.customer_ll_select)
    private val acSearchEdtSearch: ClearEditText by bindView(R.id.ac_search_edt_search)

    private var editMode: Boolean = false
    /**
     * Keyed by uniqueKey, so records that share a key count once. The map is emptied whenever edit
     * mode toggles or resets.
     */
    private var selectList = HashMap<String, CallRecord>()

    override fun createViewHolder(group: ViewGroup): CompanyDustbinHolder {
        return createCompanyDustbinHolder(group)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSwipeBackEnabled(false)
        setTitle("公海回收站")
        setPrimaryActionText("编辑")
        setNavBarVisible(false)
        // This is set before the listener below is attached, so it does not run the select-all
        // logic.
        customerCbSelector.isChecked = false
        // Every toggle clears the selection and rebinds all rows, so check icons appear or vanish
        // and no stale marks carry over between modes.
        setPrimaryActionClickListener {
            editMode = !editMode
            setListRefreshEnabled(!editMode)
            if (editMode) {
                acSearchEdtSearch.isEnabled = false
                setPrimaryActionText("取消")
                customerLlSelect.visibility = View.VISIBLE
            } else {
                acSearchEdtSearch.isEnabled = true
                setPrimaryActionText("编辑")
                customerLlSelect.visibility = View.GONE
                customerCbSelector.isChecked = false
            }
            selectList.clear()
            notifyAdapterChanged()
        }
        // Row taps also set this checkbox: true when every item is selected, false otherwise. That
        // re-enters this listener, and the size guard below stops it from wiping the selection.
        // Example: 5 rows are all selected and the user untaps one. The selection drops to 4 and
        // the checkbox turns off, but 4 != 5, so the other four stay selected.
        customerCbSelector.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                val items = mAdapter?.getItemList()
                if (items != null) {
                    for (r in items) {
                        selectList.put(r.uniqueKey, r)
                    }
                }
            } else {
                // Clear only when everything was selected
                val selectSize = selectList.size
                val adapterSize = mAdapter?.itemCount
                if (adapterSize != null && selectSize == adapterSize)
                    selectList.clear()
            }
            notifyAdapterChanged()
        }
        acSearchEdtSearch.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(view: View?, keyCode: Int, event: KeyEvent): Boolean {
                // Acts once per Enter press, on key-up. The search needs at least two characters
                // after trimming, and the method returns false so the key is not consumed.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.action == KeyEvent.ACTION_UP) {
                        val q = acSearchEdtSearch.text.toString().trim()
                        val len = q.length
                        if (len > 1) {
                            showRefreshing()
                        } else {
                            resetAndShowErrorSnack("输入的内容太少，再多打点字吧！")
                        }
                    }
                }
                return false
            }
        })
    }

    protected fun createCompanyDustbinHolder(parent: ViewGroup): CompanyDustbinHolder {
        val view = layoutInflater.inflate(R.layout.item_customer_dustbin, parent, false)
        return CompanyDustbinHolder(view)
    }

    protected override fun requestPage(page: Int, callback: ResponseCallback<PagedList<CallRecord>>) {
        // The keyword is read each time a page is requested, so paging after a search keeps using
        // that search's text while it stays in the field.
        val kw = acSearchEdtSearch.text.toString().trim()
        CrmApi.getInstance().searchCustomersByKeyword(kw, page, callback)
    }

    /**
     * For loads that are not refreshes, the nav bar is hidden while the page loads and shown again
     * in onLoadComplete. Refreshes leave it as it is.
     */
    override fun onPageStart(refresh: Boolean, page: Int) {
        if (!refresh) {
            setNavBarVisible(false)
        }
    }

    override fun onLoadComplete(refresh: Boolean) {
        if (!refresh) {
            setNavBarVisible(true)
        }
    }

    /**
     * When dismissKeyboardOnTouch returns true, the touch is consumed and not passed on to any
     * view.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        if (dismissKeyboardOnTouch(event)) return true
        return super.dispatchTouchEvent(event)
    }

    /**
     * An empty selection stops here with a message and sends no request. Keys are joined without
     * spaces: two keys "k1" and "k2" give "k1,k2", in the map's iteration order, which HashMap
     * does not define.
     */
    fun recoverCustomer(v: View) {
        if (selectList.isEmpty()) {
            resetAndShowErrorSnack("请选择要恢复的客户")
            return
        }
        showHUD()
        CrmApi.getInstance().archiveCustomer(selectList.keys.joinToString(separator = ","),object : RequestListener {
            // On success the edit state is reset before the reload, so the refreshed list binds
            // without check icons. The posted tag notifies any subscriber of
            // "public_customer_changed".
            override fun onFinish() {
                dismissAllHud()
                resetAndShowSuccessSnack("已恢复到公海")
                resetEditMode()
                showRefreshing()
                EventBus.getDefault().post(true, "public_customer_changed")
            }

            override fun onError(code: Int, msg: String?) {
                resetAndShowErrorSnack("恢复失败：" + msg + "(" + code + ")")
            }
        })
    }

    /**
     * Deletion goes through a confirmation dialog that cannot be dismissed with back or an outside
     * touch. Choosing cancel also leaves edit mode and clears the selection, and the rebind hides
     * the check icons.
     */
    fun deleteCustomer(v: View) {
        if (selectList.isEmpty()) {
            resetAndShowErrorSnack("请选择要删除的客户")
            return
        }
        AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("提示")
                .setMessage("确定要删除客户吗？删除后不可恢复")
                .setNegativeButton("取消") { dialogInterface, i ->
                    resetEditMode()
                    notifyAdapterChanged()
                }
                .setPositiveButton("确定") { dialogInterface, i -> deleteCustomer() }
                .create()
                .show()
    }

    /**
     * Sends whatever is selected at the moment the user confirms. The success path matches restore
     * but posts a different tag.
     */
    private fun deleteCustomer() {
        showHUD("正在删除")
        CrmApi.getInstance().unarchiveCustomer(selectList.keys.joinToString(separator = ","), object : RequestListener {
            override fun onFinish() {
                dismissAllHud()
                resetAndShowSuccessSnack("删除成功")
                resetEditMode()
                showRefreshing()
                EventBus.getDefault().post(true, "customer_public_removed")
            }

            override fun onError(code: Int, msg: String?) {
                resetAndShowErrorSnack("删除失败：" + msg + "(" + code + ")")
            }
        })
    }

    /**
     * Returns every control to the non-edit state. It does not rebind rows itself, so callers
     * follow it with a reload or an adapter notify. Unchecking the checkbox here may run the
     * select-all listener first, which does no harm because the map is cleared anyway.
     */
    private fun resetEditMode() {
        acSearchEdtSearch.isEnabled = true
        setPrimaryActionText("编辑")
        customerLlSelect.visibility = View.GONE
        customerCbSelector.isChecked = false
        editMode = false
        setListRefreshEnabled(true)
        selectList.clear()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_customer_dustbin
    }


    /**
     * Declared inner so each row can read the activity's editMode and selectList and update the
     * select-all checkbox.
     */
    inner class CompanyDustbinHolder(item: View) : CompanyElementHolder(item) {
        private val checkIcon: TextView

        init {
            checkIcon = itemView.findViewById(R.id.item_customer_check) as TextView
        }

        override fun bind(data: CallRecord, position: Int) {
            super.bind(data, position)
            if (editMode) {
                checkIcon.visibility = View.VISIBLE
            } else {
                checkIcon.visibility = View.GONE
            }
            // The icon is set from the current state on every bind, so a recycled row from another
            // position still shows the correct mark.
            if (selectList.get(data.uniqueKey) != null) {
                checkIcon.setBackgroundResource(R.drawable.ic_customer_selected)
            } else {
                checkIcon.setBackgroundResource(R.drawable.ic_customer_unselect)
            }
            // The click listener is replaced on every bind and only toggles a row while its icon
            // is visible, that is, in edit mode. After a toggle, the select-all checkbox is
            // checked exactly when the selection size equals the adapter's item count. Example:
            // with 3 rows and 2 selected, selecting the third checks the box, and its listener
            // re-adds all rows with no net change.
            itemView.setOnClickListener {
                if (checkIcon.visibility == View.VISIBLE) {
                    if (selectList.get(data.uniqueKey) != null) {
                        selectList.remove(data.uniqueKey)
                        checkIcon.setBackgroundResource(R.drawable.ic_customer_unselect)
                    } else {
                        selectList.put(data.uniqueKey, data)
                        checkIcon.setBackgroundResource(R.drawable.ic_customer_selected)
                    }
                    customerCbSelector.isChecked = selectList.size == mAdapter?.itemCount
                }
            }
        }
    }
}
