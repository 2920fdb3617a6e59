/*
 * Shows a list of number pools fetched through CrmApi and lets the user filter it by picking an
 * employee or department, open a pool's detail screen, or start creating a new pool. loadPool is
 * the one path that fetches rows and replaces the adapter's data. It runs once in onCreate with no
 * filter, again after each pick, and again whenever true is posted under the number_pool_changed
 * tag, which the detail screen posts after a save or delete. The current pick is kept in colleague
 * and is read by every later reload.
 */
package com.galvavia.autotel.ui.pool

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.autotel.ui.EmployeePicker
import com.galvavia.display.INumberPoolDisplayable
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.libbadge.MaterialBadgeTextView
import com.galvavia.model.manager.Colleague
import com.galvavia.support.TimeUtils
import org.simple.eventbus.Subscriber

class NumberPoolActivity : AtcBaseActivity() {

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, NumberPoolActivity::class.java)
            context.startActivity(intent)
        }
    }
    private val mRecyclerView by lazy<RecyclerView> { findViewById(R.id.recyclerview) }
    private lateinit var mAdapter: BaseQuickAdapter<INumberPoolDisplayable, BaseViewHolder>
    /**
     * The last picked employee or department. While it is null, loadPool sends both ids as null.
     */
    private var colleague: Colleague? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_number_pool)

        // Only the first picked entry is kept. It replaces any earlier choice, and the list is
        // reloaded with the new filter.
        setPrimaryActionClickListener { _ ->
            EmployeePicker.launch(this, true) {
                colleague = it.first()
                loadPool()
            }
        }
        val llm = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        mRecyclerView.layoutManager = llm
        // Binds each pool to one item_number_pool row. The badge view is cast to
        // MaterialBadgeTextView before its text is set, and dates are formatted by TimeUtils as
        // yyyy-MM-dd.
        mAdapter =  object : BaseQuickAdapter<INumberPoolDisplayable, BaseViewHolder>(R.layout.item_number_pool) {
            override fun convert(helper: BaseViewHolder, item: INumberPoolDisplayable) {
                helper.setText(R.id.item_number_pool_name,item.name)
                (helper.getView<View>(R.id.item_number_pool_total_badge) as MaterialBadgeTextView).setText("${item.createTime}")

                helper.setText(R.id.item_number_pool_owner, item.city)
                helper.setText(R.id.item_number_pool_create_time, TimeUtils.formatTimestamp(item.total, "yyyy-MM-dd"))

                helper.setText(R.id.item_number_pool_from,item.operator)
                helper.setText(R.id.item_number_pool_modify_time, TimeUtils.formatTimestamp(item.used, "yyyy-MM-dd"))

                helper.setText(R.id.item_number_pool_desc,item.status)
            }
        }

        mAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The tapped item is handed to the detail screen as an intent extra. getItem
                // returns null only for an out-of-range position, and the !! turns that into an
                // exception.
                NumberPoolDetailActivity.start(this@NumberPoolActivity, mAdapter.getItem(position)!!)
            }
        }
        mRecyclerView.adapter = mAdapter

        findViewById<View>(R.id.number_pool_continue).setOnClickListener {
            CreateNumberPoolActivity.launch(this@NumberPoolActivity)
        }
        // This first load runs before any pick, so colleague is null and no filter is sent.
        loadPool()
    }

    private fun loadPool() {
        showLoadingHud()

        // A selected department filters by department, a selected employee by employee
        CrmApi.getInstance().listNumberPools(employeeId = colleague?.let { if(it.isDepartment) null else it.id }, departmentId = colleague?.let {  if(it.isDepartment) it.id else null }, callback = object : ResponseCallback<List<INumberPoolDisplayable>> {
            override fun onSuccess(data: List<INumberPoolDisplayable>?) {
                // A null result changes nothing. An empty result shows a warning and empties
                // the rows already shown.
                data?.let {
                    if(it.isEmpty()){
                        showWarningHud("号码池空荡荡的")
                        mAdapter.setNewData(it)
                    }else{
                        // Only the non-empty branch hides the progress HUD, because the empty
                        // branch replaces it with the warning instead.
                        hideProgressHud()

                        mAdapter.setNewData(it)
                    }
                }
            }

            override fun onError(errorCode: Int, errorMessage: String?) {
                // On error the rows already shown stay as they were.
                showErrorHud("号码获取错误：$errorMessage($errorCode)")
            }

        })
    }

    /**
     * Reloads only when true is posted, and a false value is ignored.
     */
    @Subscriber(tag = "number_pool_changed")
    fun onEventPoolChanged(changed: Boolean) {
        if(changed) {
            loadPool()
        }
    }
}
