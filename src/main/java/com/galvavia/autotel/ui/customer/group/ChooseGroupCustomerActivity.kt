/*
 * Lets the user pick customers from a paged list of one group's customers and send their keys to
 * the server in a single request. RecyclerActivity loads pages through requestPage, and
 * CustomerAdapter binds each record to a CustomeViewHole row. The map selectedCustomers, keyed by
 * uniqueKey, is shared state: the header checkbox listener and each row's click handler both write
 * to it, and bind reads it to pick the check icon. importConfirm joins the selected keys, calls
 * CrmApi, and on success posts the groupId under "update_group_data" before finishing. Callers
 * launch the screen through ChooseGroupCustomerStarter.start, which sets the "groupId" extra that
 * groupId reads.
 */
package com.galvavia.autotel.ui.customer.group

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.galvavia.autotel.R
import com.galvavia.autotel.base.BaseAdapter
import com.galvavia.autotel.base.RecyclerActivity
import com.galvavia.autotel.base.ReloadViewHolder
import com.galvavia.autotel.support.bindView
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.RequestListener
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.paging.PagedList
import com.galvavia.model.company.CallRecord
import org.simple.eventbus.EventBus

class ChooseGroupCustomerActivity : RecyclerActivity<CallRecord, ChooseGroupCustomerActivity.CustomeViewHole>() {

    /**
     * Puts the id under the "groupId" key, which is the key the lazy groupId field reads.
     */
    companion object ChooseGroupCustomerStarter {
        fun start(context: Context, groupId: String ){
            val intent = Intent(context,ChooseGroupCustomerActivity::class.java)
            intent.putExtra("groupId",groupId)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "选择客户"
        // Row clicks set isChecked in code, and that also fires this listener. With 5 rows loaded
        // and all 5 selected, unchecking clears the map. Deselecting one row leaves 4 of 5
        // selected, so the box goes false but the map is kept.
        mCheckBox.setOnCheckedChangeListener({buttonView, isChecked ->
            allChecked = isChecked
            if(isChecked){
                // This covers only the records already loaded into the adapter, not pages that
                // have not been fetched yet.
                createAdapter().getItemList()?.forEach { custo ->
                    selectedCustomers.put(custo.uniqueKey,custo)
                }
            }else{
                // Only clear when the box was unchecked by the user, not by deselecting a single item
                if(selectedCustomers.size == mAdapter?.itemCount){
                    selectedCustomers.clear()
                }
            }
            // Rebinds every row so each check icon matches the map again.
            mAdapter?.notifyDataSetChanged()
        })

    }

    override fun getLayoutId(): Int
        =R.layout.activity_customer_import

    override fun createViewHolder(parent: ViewGroup): CustomeViewHole? {
        return null
    }

    private val mCheckBox: CheckBox by bindView(R.id.customer_cb_selsect)

    private var allChecked = false

    // Selected customers keyed by their uniqueKey
    private val selectedCustomers : MutableMap<String,CallRecord> = HashMap()

    /**
     * Lazy, so the intent extra is read on first use, after the activity exists.
     */
    private val groupId by lazy {
        intent.getStringExtra("groupId")
    }

    override fun requestPage(page: Int, callback: ResponseCallback<PagedList<CallRecord>>) {
        CrmApi.getInstance().listCustomersInGroup(page,groupId, callback = callback)
    }

    override fun createAdapter(): BaseAdapter<CallRecord, CustomeViewHole> {
        // Returns the existing mAdapter when there is one, so the select-all listener walks the
        // same item list the screen shows.
        return  mAdapter ?: CustomerAdapter(this)
    }

    inner class CustomerAdapter(private val context: Context) : BaseAdapter<CallRecord, CustomeViewHole>() {
        override fun onBindViewHolder(hole: CustomeViewHole, position: Int) {
            hole!!.bind(getItems()[position],position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, type: Int): CustomeViewHole {
            return CustomeViewHole(LayoutInflater.from(parent!!.context).inflate(R.layout.item_import_call_customer,parent,false))
        }


    }

    /**
     * Builds a string such as "a,b," from the keys, in HashMap iteration order. An empty selection
     * leaves the buffer empty, so the length check shows a toast and stops.
     */
    fun importConfirm(v: View){
        val selects = selectedCustomers.keys
        val stringBuffer = StringBuffer()
        selects.forEach {
            stringBuffer.append(it).append(",")
        }

        if(stringBuffer.toString().length < 2){
            Toast.makeText(this@ChooseGroupCustomerActivity,"至少选择一个",Toast.LENGTH_SHORT).show()
            return
        }
        // The HUD is dismissed in both onFinish and onError.
        showHUD("")
        // Drop the trailing comma from the joined keys
        CrmApi.getInstance().removeCustomerFromGroup(groupId, stringBuffer.toString().substring(0,stringBuffer.toString().length-1),object :RequestListener {
            override fun onFinish() {
                dismissAllHud()
                Toast.makeText(this@ChooseGroupCustomerActivity,"添加成功",Toast.LENGTH_SHORT).show()
                // GroupActivity.updateData listens on this tag and refreshes only when the posted
                // id matches its own group.
                EventBus.getDefault().post(groupId, "update_group_data")
                finish()
            }

            override fun onError(code: Int, message: String?) {
                dismissAllHud()
                showMessage(message)
            }

        })
    }

    /**
     * The icon reflects only selectedCustomers, so rows keep their state when they are recycled
     * and rebound.
     */
    inner class CustomeViewHole(itemView: View) : ReloadViewHolder<CallRecord>(itemView) {

        private val checkView : TextView = itemView.findViewById(R.id.item_import_tv_check) as TextView
        private val companyView : TextView = itemView.findViewById(R.id.item_import_tv_company) as TextView
        private val itemLayout : LinearLayout = itemView.findViewById(R.id.item_import_tv_ll) as LinearLayout

        override fun bind(data: CallRecord, position: Int) {
            companyView.text = data.companyName
            if(selectedCustomers[data.uniqueKey]!=null){
                checkView.setBackgroundResource(R.drawable.ic_customer_selected)
            }else{
                checkView.setBackgroundResource(R.drawable.ic_customer_unselect)
            }
            // The toggle updates the map and the icon directly, without rebinding. With 3 rows
            // loaded, selecting the third makes the size 3 equal itemCount 3. That checks the
            // header box, whose listener then re-adds all loaded rows and refreshes the list.
            itemLayout.setOnClickListener({
                if(selectedCustomers[data.uniqueKey]!=null){
                    selectedCustomers.remove(data.uniqueKey)
                    checkView.setBackgroundResource(R.drawable.ic_customer_unselect)
                }else{
                    selectedCustomers.put(data.uniqueKey,data)
                    checkView.setBackgroundResource(R.drawable.ic_customer_selected)
                }
                mCheckBox.isChecked =(selectedCustomers.size == mAdapter?.itemCount)
            })
        }

    }
}
