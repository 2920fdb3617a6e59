/*
 * Shows a list of customer groups and hands the tapped group back to whoever opened the screen,
 * then closes. A caller goes through Factory.start, which stores the listener in a static field
 * before launching, because the activity has no other way to reach the caller. The list comes from
 * the customer options request, and each row shows only the name. A dialog can create a new group
 * on the server, and on success the list is asked to refresh.
 */
package com.galvavia.autotel.ui.customer.group

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.galvavia.autotel.R
import com.galvavia.autotel.base.ItemCallback
import com.galvavia.autotel.base.RecyclerActivity
import com.galvavia.autotel.base.ReloadViewHolder
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.RequestListener
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.Statistic
import com.galvavia.model.paging.PagedList
import com.galvavia.widget.InputDialog

class GroupSelectActivity : RecyclerActivity<Statistic, GroupSelectActivity.CustomerViewHolder>() {

    companion object Factory {

        /**
         * Shared by every instance of the screen, so a second start call replaces the listener of
         * the first.
         */
        private var selectListener: SelectListener? = null

        /**
         * A null listener is accepted; the screen then only closes on a tap.
         */
        fun start(context: Context, listener: SelectListener?) {
            selectListener = listener
            context.startActivity(Intent(context, GroupSelectActivity::class.java))
        }
    }

    interface SelectListener {
        fun onSelected(item: Statistic)
    }

    override fun getLayoutId() = R.layout.activity_groups

    override fun createViewHolder(group: ViewGroup): CustomerViewHolder {
        return createCustomerViewHolder(group)
    }

    override fun requestPage(page: Int, callback: ResponseCallback<PagedList<Statistic>>) {
        CrmApi.getInstance().getCustomerOptions(callback)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setOnItemClickListener(object : ItemCallback<Statistic> {
            override fun onValueChanged(i: Int, item: Statistic) {
                // Safe call: if the listener was never set or has already been cleared, a tap just
                // finishes the screen.
                selectListener?.onSelected(item)
                finish()
            }
        })
        setTitle("选择分组")
    }

    override fun onDestroy() {
        // Cleared once the screen is finishing, so the static field stops holding the caller; a
        // screen rebuilt after rotation still reports to it.
        if (isFinishing) selectListener = null
        super.onDestroy()
    }

    /**
     * Takes a View so it can be bound as a click handler from the layout; the view is ignored.
     */
    fun acAddGroup(v: View) {
        showCreateGroupDialog()
    }

    private fun showCreateGroupDialog() {
        val dialog = InputDialog(this, "新建分组")
        dialog.setCallback(object : InputDialog.InputDialogListener {
            override fun onCancel() {

            }

            // Empty text is rejected with a toast and false. Otherwise the request is sent and
            // true is returned at once, before the server has answered.
            override fun onConfirm(text: String): Boolean {
                if (TextUtils.isEmpty(text)) {
                    Toast.makeText(this@GroupSelectActivity, "分组名称不能为空！", Toast.LENGTH_SHORT).show()
                    return false
                }
                CrmApi.getInstance().addGroup(text, object : RequestListener {
                    // On success the user is told and showRefreshing is called; on error the
                    // server's message is shown unchanged.
                    override fun onFinish() {
                        Toast.makeText(this@GroupSelectActivity, "新增分组成功", Toast.LENGTH_SHORT).show()
                        showRefreshing()
                    }

                    override fun onError(code: Int, message: String) {
                        Toast.makeText(this@GroupSelectActivity, message, Toast.LENGTH_SHORT).show()
                    }
                })
                return true
            }

        })
        dialog.show()
    }

    // MARK: - CustomerViewHolder
    protected fun createCustomerViewHolder(parent: ViewGroup): CustomerViewHolder {
        val view = layoutInflater.inflate(R.layout.item_search_customer, parent, false)
        return CustomerViewHolder(view)
    }

    class CustomerViewHolder(itemView: View) : ReloadViewHolder<Statistic>(itemView) {

        /**
         * Looked up once when the holder is built, so each bind only sets the text.
         */
        private val nameView = itemView.findViewById(R.id.item_search_company) as TextView

        override fun bind(data: Statistic, position: Int) {
            nameView.text = data.name
        }
    }
}
