/*
 * Shows the customer groups as a swipeable list and lets the user create, rename and delete groups
 * through dialogs that call CrmApi. The base RecyclerFragment drives loading: it asks requestData
 * for data and binds each Statistic to a GroupViewHolder built by createViewHolder. Each
 * successful create, rename or delete, and each "group_customer_updated" event, calls refreshData
 * so the list reloads from the server. One ViewBinderHelper is shared by all rows so that opening
 * one row's swipe menu closes any other.
 */
package com.galvavia.autotel.ui.customer.fragment

import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.chauthai.swipereveallayout.ViewBinderHelper
import com.galvavia.autotel.R
import com.galvavia.autotel.base.RecyclerFragment
import com.galvavia.autotel.base.ReloadViewHolder
import com.galvavia.autotel.ui.customer.PendingCallActivity
import com.galvavia.autotel.ui.customer.group.GroupActivity
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.RequestListener
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.paging.PagedList
import com.galvavia.model.Statistic
import com.galvavia.widget.InputDialog

import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

class FragmentGroup : RecyclerFragment<Statistic, FragmentGroup.GroupViewHolder>() {

    companion object {
        fun newInstance(): FragmentGroup {
            return FragmentGroup()
        }
    }

    /**
     * Kept as a field because the create dialog's onCancel uses its window token to hide the soft
     * keyboard.
     */
    private var addLayout//新增分组布局
            : RelativeLayout? = null

    // 所有item共用，保证同时只展开一个侧滑
    private val viewBinderHelper = ViewBinderHelper()

    override val layoutId: Int
        get() = R.layout.fragment_group

    override fun shouldHandleBack(): Boolean {
        return false
    }

    override fun createViewHolder(parent: ViewGroup): GroupViewHolder {
        return  GroupViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_grouplist, parent, false))

    }





    /**
     * The page number is ignored, so every request fetches the same full group list from
     * getCustomerOptions and hands it straight to the base fragment's callback.
     */
    override fun requestData(page: Int, requestCallback: ResponseCallback<PagedList<Statistic>>) {
        //数据请求，未用到page
        CrmApi.getInstance()
            .getCustomerOptions(requestCallback)
    }

    override fun onContentCreated(view: View) {
        super.onContentCreated(view)
        // The nullable cast means that if the layout lacks this view, addLayout stays null and the
        // click listener below is simply not set.
        addLayout = view.findViewById<View>(R.id.fg_group_rel_add) as RelativeLayout?
        //分组新增
        addLayout?.setOnClickListener { showCreateDialog() }
        view.findViewById<View>(R.id.group_pending_call).setOnClickListener {
            // activity!! throws if the fragment is detached when the row is tapped.
            PendingCallActivity.launch(activity!!)
        }
    }

    private fun showCreateDialog() {
        val inputDialog = InputDialog(activity, "新建分组")
        inputDialog.setCallback(object : InputDialog.InputDialogListener {
            // Empty text shows a toast and returns false without calling the API; otherwise the
            // request is sent and true is returned before its result arrives.
            override fun onConfirm(text: String): Boolean {
                //新增分组
                if (TextUtils.isEmpty(text)) {
                    Toast.makeText(activity, "分组名称不能为空！", Toast.LENGTH_SHORT).show()
                    return false
                }
                CrmApi.getInstance()
                    .addGroup(text, object : RequestListener {
                        override fun onFinish() {
                            Toast.makeText(activity, "新增分组成功", Toast.LENGTH_SHORT).show()
                            // Reloading the list makes the new group appear.
                            refreshData()
                        }

                        override fun onError(code: Int, errorMsg: String?) {
                            Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show()
                        }
                    })
                return true
            }

            override fun onCancel() {
                // Hides the keyboard using the add row's window token; if addLayout is null, a
                // null token is passed.
                val imm =
                    activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(addLayout?.windowToken, 0)
            }
        })
        inputDialog.show()

    }

    /**
     * 重命名
     */
    private fun showRenameDialog(groupId: Double, currentName: String) {
        val inputDialog = InputDialog(activity!!, "重命名")
        inputDialog.setCallback(object : InputDialog.InputDialogListener {
            override fun onCancel() {

            }

            override fun onConfirm(text: String): Boolean {
                if (TextUtils.isEmpty(text)) {
                    Toast.makeText(activity!!, "重命名名称不能为空！", Toast.LENGTH_SHORT).show()
                    return false
                }
                CrmApi.getInstance()
                    .updateGroupName(text, groupId.toInt().toString(), object : RequestListener {

                        override fun onFinish() {
                            Toast.makeText(activity!!, "重命名成功", Toast.LENGTH_SHORT).show()
                            refreshData()
                        }

                        override fun onError(code: Int, errorMsg: String?) {
                            Toast.makeText(activity!!, "重命名分组失败：$errorMsg", Toast.LENGTH_SHORT).show()
                        }
                    })

                return true
            }
        })
        // The current name is given as the hint.
        inputDialog.setHint(currentName)
        inputDialog.show()
    }

    /**
     * 显示删除确认弹出框
     * params id 分组id
     */
    private fun showDeleteDialog(id: Double) {

        AlertDialog.Builder(activity!!)
            .setTitle("删除分组")
            .setMessage("您确定要删除当前分组吗？")
            .setNegativeButton("删除", DialogInterface.OnClickListener { dialog, which -> //删除分组
                CrmApi.getInstance()
                    .deleteGroup(id.toInt().toString(), object : RequestListener {

                        override fun onFinish() {
                            Toast.makeText(activity!!, "删除成功", Toast.LENGTH_SHORT).show()
                            refreshData()
                        }

                        override fun onError(code: Int, errorMsg: String?) {
                            Toast.makeText(activity!!, "删除分组失败：$errorMsg", Toast.LENGTH_SHORT).show()
                        }
                    })
            })
            .setPositiveButton("取消", null)
            .create()
            .show()
    }

    /**
     * Delivered on the main thread; the Boolean payload is ignored, so any event posted with this
     * tag reloads the list.
     */
    @Subscriber(tag = "group_customer_updated", mode = ThreadMode.MAIN)
    fun update(updated: Boolean) {
        refreshData()
    }

    inner class GroupViewHolder(itemView: View) : ReloadViewHolder<Statistic>(itemView) {
        private val nameText: TextView = itemView.findViewById(R.id.item_grouplist_tv)
        private val deleteLayout:  View = itemView.findViewById(R.id.delete_layout)
        private val deleteText: TextView = itemView.findViewById(R.id.delete_tv)
        private val swipeLayout: SwipeRevealLayout = itemView.findViewById(R.id.item_swipelayout)
        private val renameText: TextView = itemView.findViewById(R.id.rename_tv)
        private val mainLayout: LinearLayout = itemView.findViewById(R.id.item_grouplist_ll_main)

        override fun bind(data: Statistic, position: Int) {
            // A group named "VIP" with total 5 shows as "VIP（5）" with full-width parentheses.
            nameText.text = data.name + "（" + data.total + "）"
            // Keying the swipe state by the group id lets the helper track open and closed rows
            // per group as views are recycled.
            viewBinderHelper.bind(swipeLayout, data.id.toInt().toString() )
            viewBinderHelper.setOpenOnlyOne(true)
            //重新设置删除布局的高度，绘制前改为与item等高
            val lp = deleteLayout.layoutParams
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT
            deleteLayout.layoutParams = lp
            itemView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    val lp: ViewGroup.LayoutParams = deleteLayout.layoutParams
                    lp.height = itemView.measuredHeight
                    deleteLayout.layoutParams = lp
                    // The listener removes itself so it runs once per bind, since each bind adds a
                    // new one.
                    itemView.viewTreeObserver.removeOnPreDrawListener(this)
                    return true
                }
            })

            deleteText.setOnClickListener {
                //删除分组
                showDeleteDialog(data.id)
                // Closes the swipe menu with animation right after the dialog opens.
                swipeLayout.close(true)
            }

            renameText.setOnClickListener {
                //重命名
                showRenameDialog(data.id,data.name!!)
                swipeLayout.close(true)
            }

            mainLayout.setOnClickListener({
                //点击整个item，跳转到分组页面
                GroupActivity.start(activity!!, data.id, data.name)
            })

        }
    }


}
