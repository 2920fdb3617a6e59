/*
 * Lets the user pick one or more robots from a list loaded from the CRM API and returns the choice
 * through a callback kept in the companion object. start() launches the screen and stores that
 * callback, onCreate builds the adapter and click handling, and loadRobots fills the list sorted
 * by state. In single mode a tap returns that robot at once. In multiple mode taps toggle entries
 * in selectedItems, and the primary action returns them. onDestroy clears the stored callback once
 * the screen is finishing.
 */
package com.galvavia.autotel.ui.ai

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.display.IRobotBaseDisplayable
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.salescat.RobotState
import com.galvavia.widget.checkbox.SmoothCheckBox

class RobotListActivity : AtcBaseActivity() {
    private val recyclerView by lazy {
        findViewById<RecyclerView>(R.id.recyclerview)
    }
    /**
     * Read from the launch intent and false when the extra is absent. It switches the screen
     * between single-pick and multi-pick behaviour.
     */
    private val isMultiple by lazy {
        intent.getBooleanExtra("params_argument_1", false)
    }
    private val defaultColor by lazy {
        ContextCompat.getColor(this, R.color.robotBlue)
    }
    /**
     * Text colours for each robot state. Any state missing from this map falls back to
     * defaultColor when a row is bound.
     */
    private val mainColors by lazy {
        mapOf(
            RobotState.RobotDisable to ContextCompat.getColor(this, R.color.robotRed),
            RobotState.RobotDeviceWarning to ContextCompat.getColor(this, R.color.robotYellow),
            RobotState.RobotSIMFailure to ContextCompat.getColor(this, R.color.robotYellow),
            RobotState.RobotOffline to ContextCompat.getColor(this, R.color.robotGray),
            RobotState.RobotCalling to ContextCompat.getColor(this, R.color.robotGreen),
            RobotState.RobotIdle to defaultColor
        )
    }
    /**
     * Robots ticked in multiple mode. Membership is checked with contains, so it relies on the
     * items' equality.
     */
    private val selectedItems = ArrayList<IRobotBaseDisplayable>()

    private lateinit var adapter: BaseQuickAdapter<IRobotBaseDisplayable, BaseViewHolder>

    companion object {
        // Static, so it outlives the activity instance and is still reachable after the screen is
        // recreated. It is only cleared in onDestroy when the activity is finishing.
        private var selectionCallback: ((List<IRobotBaseDisplayable>) -> Unit)? = null

        fun start(context: Context, isMultiple: Boolean = false, selectionCallback: ((List<IRobotBaseDisplayable>) -> Unit)?) {
            context.startActivity(Intent(context, RobotListActivity::class.java).apply {
                putExtra("params_argument_1", isMultiple)
            })
            // Assigned right after startActivity is called. This works because the new activity's
            // onCreate runs later on the main thread.
            this.selectionCallback = selectionCallback
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nav_recycler_view)

        setPrimaryActionClickListener {
            // An empty multi-selection closes the screen without calling back.
            if (selectedItems.isNotEmpty()) {
                selectionCallback?.invoke(selectedItems)
            }
            finish()
        }
        setNavBarVisible(isMultiple)
        recyclerView.apply {
            layoutManager = LinearLayoutManager(this@RobotListActivity).apply {
                setOrientation(LinearLayoutManager.VERTICAL)
            }
            addItemDecoration(DividerItemDecoration(this@RobotListActivity, DividerItemDecoration.VERTICAL))
        }

        adapter = object : BaseQuickAdapter<IRobotBaseDisplayable, BaseViewHolder>(R.layout.item_robot) {
            override fun convert(helper: BaseViewHolder, item: IRobotBaseDisplayable) {
                // Only the row at position 0 gets the top-rounded background.
                if (helper.adapterPosition == 0) {
                    helper.itemView.setBackgroundResource(R.drawable.selector_background_top_round_white_dark)
                } else {
                    helper.itemView.setBackgroundResource(R.drawable.selector_background_white_dark)
                }
                val appCompatTextView = helper.getView<TextView>(R.id.appCompatTextView)
                val itemRobotState = helper.getView<TextView>(R.id.item_robot_state)
                appCompatTextView.text = item.name
                itemRobotState.text = item.state.value
                itemRobotState.setTextColor(mainColors[item.state] ?: defaultColor)
                // Restores each ticked state from selectedItems, so recycled rows show the correct
                // checkbox state.
                helper.setChecked(R.id.checkbox, selectedItems.contains(item))
                // setGone receives isMultiple, so the checkbox's visibility follows the selection
                // mode.
                if (isMultiple) {
                    helper.setGone(R.id.checkbox, true)
                } else {
                    helper.setGone(R.id.checkbox, false)
                }
            }
        }
        recyclerView.adapter = adapter
        adapter.setOnItemClickListener { _, view, position ->
            val item = adapter.getItem(position)!!

            if (isMultiple) {
                // Only robots that are calling or idle can be ticked. Any other state shows a
                // warning instead.
                if (item.state == RobotState.RobotCalling || item.state == RobotState.RobotIdle) {
                    val checkbox = view.findViewById<SmoothCheckBox>(R.id.checkbox)
                    // Flips the bound row's checkbox directly, then mirrors the new state into
                    // selectedItems.
                    checkbox.isChecked = !checkbox.isChecked

                    if (checkbox.isChecked) {
                        selectedItems.add(item)
                    } else {
                        selectedItems.remove(item)
                    }
                } else {
                    snackWarning("只能选择状态为【闲置中】和【外呼中】的机器人")
                }
            } else {
                // In single mode a tap returns a one-element list and closes the screen
                // immediately.
                selectionCallback?.invoke(listOf(item))
                finish()
            }
        }

        loadRobots()
    }

    override fun onDestroy() {
        // Skipped during configuration changes, so a recreated screen can still deliver its
        // result.
        if (isFinishing) {
            selectionCallback = null
        }
        super.onDestroy()
    }

    private fun loadRobots() {
        // The first two request parameters keep their defaults
        CrmApi.getInstance().getIdleRobots(callback = object : ResponseCallback<List<IRobotBaseDisplayable>> {
            override fun onSuccess(t: List<IRobotBaseDisplayable>?) {
                // Sorts by the declaration order of the robot state enum. A null response stays
                // null and is passed straight to setNewData.
                val sortedList = t?.sortedWith(RobotStateComparator())
                adapter.setNewData(sortedList)
            }

            override fun onError(code: Int, error: String?) {
                showErrorHud("机器人获取失败：${error}($code)")
            }
        })
    }
}
