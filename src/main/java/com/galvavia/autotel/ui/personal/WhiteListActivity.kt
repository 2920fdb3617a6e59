/*
 * Shows a list of phone numbers loaded through CrmApi.getTemplates and lets the primary action
 * open WhiteAddActivity with the current numbers. The adapter holds the same phoneList instance
 * that the fetch callback fills, so each change to the list is followed by notifyDataSetChanged.
 * When WhiteAddActivity returns with request code 1, the list is cleared and fetched again.
 */
package com.galvavia.autotel.ui.personal

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.autotel.support.bindView
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.widget.recyclerview.CommonAdapter
import com.galvavia.widget.recyclerview.base.ViewHolder
import com.galvavia.support.TimeUtils

class WhiteListActivity :AtcBaseActivity() {

    private val recyclerView by bindView<RecyclerView>(R.id.ac_white_rc)

    /**
     * This is the adapter's backing list, so clearing or filling it without notifying the adapter
     * leaves the rows stale.
     */
    val phoneList = ArrayList<String>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_white_list)

        setPrimaryActionClickListener{
            // Every number is followed by a newline, so ["a","b"] becomes "a\nb\n", and an empty
            // list sends an empty string.
            val sb = StringBuffer()
            if(phoneList.isNotEmpty()){
                phoneList.forEach {
                    sb.append(it).append("\n")
                }
            }
            val intent = Intent(this,WhiteAddActivity::class.java)
            intent.putExtra("phones",sb.toString())
            // onActivityResult matches this request code 1 to trigger a reload.
            startActivityForResult(intent,1)
        }


        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(object :RecyclerView.ItemDecoration(){
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val position = parent.getChildAdapterPosition(view)
                // Row 0 gets no top gap, and every later row gets 1dp above it. A view with no
                // adapter position (-1) also gets no gap.
                if(position >0) {
                    outRect.top = TimeUtils.convertDpToPx(this@WhiteListActivity, 1)
                }
            }
        })
        recyclerView.adapter = object : CommonAdapter<String>(this,
                R.layout.item_search_customer,phoneList){
            override fun convert(holder: ViewHolder, data: String, position: Int) {
                holder.setText(R.id.item_search_company,data)
            }
        }
        // Both fetch callbacks hide this progress display, so it stays up until the request
        // finishes.
        showLoadingHud()
        initNavigationBar()

    }

    private fun initNavigationBar(){
        CrmApi.getInstance().getTemplates(object : ResponseCallback<List<String>> {
            override fun onSuccess(data: List<String>) {
                hideProgressHud()
                // An empty result leaves the current list as it is and only shows the warning.
                if(data.isNotEmpty()){
                    phoneList.clear()
                    phoneList.addAll(data)
                    // The !! relies on onCreate having set the adapter before any fetch can
                    // finish.
                    recyclerView.adapter!!.notifyDataSetChanged()
                }else{
                    showWarningHud("没有内容")
                }
            }

            override fun onError(code: Int, message: String?) {
                hideProgressHud()
                showWarningHud("没有内容")
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // resultCode is not checked, so the list reloads however the add screen closed.
        if(requestCode == 1){
            // The old rows are cleared before the fetch, so if the fetch fails or returns nothing,
            // the list stays empty.
            phoneList.clear()
            recyclerView.adapter!!.notifyDataSetChanged()
            initNavigationBar()
        }
    }
}
