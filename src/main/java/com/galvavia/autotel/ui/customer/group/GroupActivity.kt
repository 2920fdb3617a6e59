/*
 * Shows one group's customers as a paged list. Each row can be swiped open to reveal a delete
 * action or tapped to open the customer's detail screen. requestPage calls search with the group
 * id, in whole-number string form, as calledcomp. The primary action opens
 * ChooseGroupCustomerActivity with the same id string. When that screen posts "update_group_data"
 * with a matching id, updateData refreshes the list. Removing a customer calls
 * deleteCustomerFromGroup, refreshes on success, and posts the record under
 * "group_customer_updated".
 */
package com.galvavia.autotel.ui.customer.group

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Toast
import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.chauthai.swipereveallayout.ViewBinderHelper
import com.galvavia.autotel.R
import com.galvavia.autotel.base.RecyclerActivity
import com.galvavia.autotel.pub.CompanyElementHolder
import com.galvavia.autotel.typeface.IconFont
import com.galvavia.autotel.ui.customer.detail.CompanyActivity
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.RequestListener
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.paging.PagedList
import com.galvavia.model.company.CallRecord
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

class GroupActivity : RecyclerActivity<CallRecord, GroupActivity.CompanyElementHoldere>() {

    override fun getLayoutId(): Int
        =R.layout.activity_group_detail

    companion object GroupActivityStarter {
        /**
         * The id travels as a double extra. The id field reads it back with a default of 0.0 when
         * it is absent.
         */
        fun start(context: Context, groupId:Double,groupName: String?){
            val intent = Intent(context,GroupActivity::class.java)
            intent.putExtra("groupId",groupId)
            intent.putExtra("groupName",groupName)
            context.startActivity(intent)
        }
    }

    /**
     * All rows share one helper, which tracks each swipe layout's open state by the bound
     * customerId, so a recycled view does not show another row's state.
     */
    private val swipeHelper = ViewBinderHelper()

    override fun createViewHolder(parent: ViewGroup): CompanyElementHoldere {
        return CompanyElementHoldere(
                LayoutInflater.from(parent.context).inflate(R.layout.item_company_element_swip, parent, false)
        )
    }

    /**
     * Every use turns this into a string with toInt().toString(): 12.0 becomes "12", and 12.7 also
     * becomes "12". Requests and event matching all rely on this same form.
     */
    val id : Double by lazy {
        intent.getDoubleExtra("groupId",0.0)
    }

    private val groupName by lazy {
        intent.getStringExtra("groupName")
    }

    override fun requestPage(page: Int, callback: ResponseCallback<PagedList<CallRecord>>) {
        // Each page asks for 3 records.
        CrmApi.getInstance().search(page,companyName = null,pageSize = 3,calledcomp = id.toInt().toString(),  callback = callback)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = groupName
        setPrimaryActionIcon(IconFont.ion_T添加)
        setPrimaryActionClickListener { ChooseGroupCustomerActivity.ChooseGroupCustomerStarter.start(this,id.toInt().toString()) }
    }

    /**
     * Runs on the main thread, so showRefreshing can touch views. Events for other groups are
     * ignored.
     */
    @Subscriber(tag = "update_group_data", mode = ThreadMode.MAIN)
    fun updateData(groupId:String){
        if(groupId == id.toInt().toString()){
            showRefreshing()
        }
    }

    inner class CompanyElementHoldere(item: View) : CompanyElementHolder(item) {

        private val swipeLayout = item.findViewById(R.id.item_swipelayout) as SwipeRevealLayout
        private val deleteLayout: View = item.findViewById(R.id.delete_layout)
        private val mainContent: View = item.findViewById(R.id.main_content)

        override fun bind(data: CallRecord, position: Int) {
            super.bind(data, position)

            // setOpenOnlyOne closes any other open row when this one is swiped open.
            swipeHelper.bind(swipeLayout, data.customerId.toString())
            swipeHelper.setOpenOnlyOne(true)

            // The delete view first fills its parent. The pre-draw listener then fixes it to the
            // row's measured height, removes itself after one pass, and returns true so that frame
            // still draws.
            var lp = deleteLayout.layoutParams
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT
            deleteLayout.layoutParams = lp

            // Once measured, give the delete button the row's height
            itemView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener{
                override fun onPreDraw(): Boolean {
                    val lp = deleteLayout.layoutParams
                    lp.height = itemView.getMeasuredHeight()
                    deleteLayout.layoutParams = lp
                    itemView.viewTreeObserver.removeOnPreDrawListener(this)
                    return true
                }

            })

            // The remove action sits on the negative button and cancel on the positive one. Every
            // path closes the swipe layout again.
            deleteLayout.setOnClickListener({

                val context = itemView.context
                AlertDialog.Builder(context)
                        .setMessage("您确定要移除当前客户吗？")
                        .setNegativeButton("移除", {dialog, which ->
                            showHUD("")
                            // The key and group id identify the membership to delete. On success
                            // the list reloads and the removed record is broadcast to other
                            // listeners.
                            CrmApi.getInstance().deleteCustomerFromGroup(key = data.uniqueKey,groupId = this@GroupActivity.id.toInt().toString(), callback =  object : RequestListener {
                                override fun onFinish() {
                                    dismissAllHud()
                                    swipeLayout.close(true)
                                    Toast.makeText(this@GroupActivity,"移除成功",Toast.LENGTH_SHORT).show()
                                    showRefreshing()
                                    EventBus.getDefault().post(data, "group_customer_updated")
                                }

                                override fun onError(code: Int, message: String?) {
                                    dismissAllHud()
                                    swipeLayout.close(true)
                                    showMessage(message)
                                }
                            })

                        })
                        .setPositiveButton("取消", {dialog, which ->
                            swipeLayout.close(true)
                        })
                        .create()
                        .show()
            })


            // Tapping the visible content opens the customer's detail screen with its id, key and
            // company name.
            mainContent.setOnClickListener({ CompanyActivity.start(this@GroupActivity,data.customerId,data.uniqueKey,data.companyName) })
        }

    }
}
