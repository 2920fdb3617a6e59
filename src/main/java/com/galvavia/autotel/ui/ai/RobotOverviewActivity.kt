/*
 * Shows statistics for a sales robot over a chosen date range, optionally for an employee picked
 * through the primary action. onCreate wires the views and listeners, then loadStatistics fires
 * three independent requests whose callbacks fill the counters, the arc progress, the intention
 * grid and the talk summary. Every change of range, date or employee repeats those requests.
 * intentionTypes is the working list of intention types, with a synthetic id -1 entry for the
 * total. displayedIntentionTypes is a copy that backs the grid adapter and is refreshed only by
 * clear, addAll and notifyDataSetChanged.
 */
package com.galvavia.autotel.ui.ai

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.view.View
import android.widget.BaseAdapter
import android.widget.RadioGroup
import android.widget.TextView
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.autotel.base.trackClick
import com.galvavia.autotel.support.bindView
import com.galvavia.autotel.ui.EmployeePicker
import com.galvavia.common.TeleStorage
import com.galvavia.display.IRateStatsDisplayable
import com.galvavia.filter.AutoMeasureHeightGridView
import com.galvavia.filter.more.adapter.SimpleBaseAdapter
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.User
import com.galvavia.model.salescat.AuditCount
import com.galvavia.model.salescat.IntentCustomerType
import com.galvavia.model.salescat.SalesRobotStatistic
import com.galvavia.picker.widget.date.DateTimePickerDialog
import com.galvavia.support.TimeUtils.convertDateFormat
import com.galvavia.support.formatMillisOrSeconds
import com.galvavia.support.TimeUtils.getStartOfDayMillis
import com.galvavia.support.parseDate
import com.galvavia.widget.ArcProgressBar
import com.galvavia.widget.NumberAnimTextView
import java.math.BigDecimal
import java.util.Date

class RobotOverviewActivity : AtcBaseActivity() {

    private val progressBarView : ArcProgressBar by bindView(R.id.ac_sales_statistic_arcprogerss)
    private val talkView: TextView by bindView(R.id.ac_sales_statistic_talk)
    private val talkPassView: TextView by bindView(R.id.ac_sales_statistic_talk_pass)
    private val talkBackView: TextView by bindView(R.id.ac_sales_statistic_talk_back)
    private val talkAuditView: TextView by bindView(R.id.ac_sales_statistic_talk_audit)
    private val talkSubmitView: TextView by bindView(R.id.ac_sales_statistic_talk_submit)
    private val feeView: TextView by bindView(R.id.ac_sales_statistic_fee)
    private val durationView: TextView by bindView(R.id.ac_sales_statistic_duration)
    private val averageView: TextView by bindView(R.id.ac_sales_statistic_average)
    private val callTotalView: NumberAnimTextView by bindView(R.id.ac_sales_statistic_call_total)
    private val callAnswerView: NumberAnimTextView by bindView(R.id.ac_sales_statistic_call_answer)
    private val executeTaskView: NumberAnimTextView by bindView(R.id.ac_sales_statistic_execute_task)
    private val intentionView: NumberAnimTextView by bindView(R.id.ac_sales_statistic_intention)
    private val followedView: NumberAnimTextView by bindView(R.id.ac_sales_statistic_followed)
    private val unreadView: NumberAnimTextView by bindView(R.id.ac_sales_statistic_unread)
    private val intentionGrid: AutoMeasureHeightGridView by bindView(R.id.statistics_intention)
    private val timeIndicator: RadioGroup by bindView(R.id.time_indicator)

    private val startTimeView : AppCompatTextView by bindView(R.id.start_time)
    private val endTimeView : AppCompatTextView by bindView(R.id.end_time)

    /**
     * Both stay null until an employee is picked, and one pick always sets them together.
     */
    private var employeeId:Long? = null
    private var departmentId:Long? = null

    /**
     * Working list in grid order; id 0 types are filtered out before every add, and the id -1
     * total entry is kept at the front.
     */
    private val intentionTypes = ArrayList<IntentCustomerType>()
    /**
     * Backing list of the grid adapter, only ever rewritten as a whole copy of intentionTypes
     * right before the adapter is notified.
     */
    private val displayedIntentionTypes = ArrayList<IntentCustomerType>()


    /**
     * One hour in milliseconds, used to step back whole days for the range buttons.
     */
    private val hourMillis = 60 * 60 * 1000L


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_robot_overview)
        setPrimaryActionClickListener {
            it.trackClick()
            // Only the first picked employee is used. Its empId and depId become the employeeId and
            // departmentId sent with every statistics request.
            EmployeePicker.launch(this, true) { selected ->
                val first = selected.firstOrNull()
                if (first != null) {
                    employeeId = first.employeeId
                    departmentId = first.departmentId
                    // The title names the picked employee unless the pick is the logged-in user.
                    title = if (first.id != User.getInstance().id) "${first.name}的机器人" else "机器人概况"
                    loadStatistics()
                }

            }
        }

        // Cached types fill the grid at once, before loadIntentionTypes answers; a null cache
        // leaves the grid empty for now.
        val configIntentionTypes = TeleStorage.instance.getCustomerTypes()
        if (configIntentionTypes != null) {
            intentionTypes += configIntentionTypes.filter { c -> c.id != 0 }
        }
        displayedIntentionTypes.addAll(intentionTypes)




        // Each cell shows one type's count and name with its divider hidden; the counts come from
        // bindSalesStatistic and applyIntentionCounts.
        intentionGrid.setAdapter(object : SimpleBaseAdapter<IntentCustomerType>(this, displayedIntentionTypes) {

            override fun getLayoutResId(position: Int): Int {
                return R.layout.item_team_status
            }

            override fun bindView(position: Int, convertView: View, holder: ViewHolder) : View{
                val item = getItem(position)
                val itemNum = holder.findViewById<TextView>(R.id.item_team_status_num)
                itemNum.setTextColor(this@RobotOverviewActivity.getResColor(R.color.colorGray33))
                itemNum.text = item.count.toString()
                val itemName = holder.findViewById<TextView>(R.id.item_team_status_name)
                itemName.setTextColor(this@RobotOverviewActivity.getResColor(R.color.colorGray99))
                itemName.text = item.name
                holder.findViewById<View>(R.id.item_team_status_divider).visibility = View.GONE

                return convertView
            }
        })


        // UNSPECIFIED specs let the arc report its natural width before layout, so its height can
        // be derived from that width.
        val measureSpecWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val measureSpecHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)

        progressBarView.measure(measureSpecWidth, measureSpecHeight)

        val layoutParams = progressBarView.layoutParams

        // Height is half the measured width, so a measured width of 400 px gives a height of 200
        // px.
        layoutParams.height = progressBarView.measuredWidth / 2
        progressBarView.layoutParams = layoutParams


        progressBarView.setProgressTitle("接通率")
        // A maximum of 100 matches the percentage computed in bindSalesStatistic.
        progressBarView.maxProgress = 100


        // A range button moves the start date back, resets the end date to today and reloads; any
        // other checked id keeps the current start date.
        timeIndicator.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                // Each button steps back a whole number of days before taking the start of that
                // day; the week button subtracts 7 × 24 × 3,600,000 = 604,800,000 ms.
                R.id.day -> startTimeView.text = getStartOfDayMillis(System.currentTimeMillis() - 24 * hourMillis).formatMillisOrSeconds("yyyy-MM-dd")

                R.id.week -> startTimeView.text = getStartOfDayMillis(System.currentTimeMillis() - 7 * 24 * hourMillis).formatMillisOrSeconds("yyyy-MM-dd")

                R.id.month -> startTimeView.text = getStartOfDayMillis(System.currentTimeMillis() - 30 * 24 * hourMillis).formatMillisOrSeconds("yyyy-MM-dd")
            }
            endTimeView.text = System.currentTimeMillis().formatMillisOrSeconds("yyyy-MM-dd")
            loadStatistics()
        }

        // The initial range starts 24 hours back, and only the date part is shown, so the time of
        // day drops out.
        startTimeView.text = (System.currentTimeMillis() - 24 * hourMillis).formatMillisOrSeconds("yyyy-MM-dd")

        endTimeView.text = System.currentTimeMillis().formatMillisOrSeconds("yyyy-MM-dd")

        startTimeView.isFocusable = false
        // The selected flag marks which of the two date views the picker is editing.
        startTimeView.setOnClickListener {
            it.trackClick()
            startTimeView.isSelected = true
            endTimeView.isSelected = false
            showDatePicker(startTimeView)
        }
        endTimeView.setOnClickListener {
            it.trackClick()
            endTimeView.isSelected = true
            startTimeView.isSelected = false
            showDatePicker(endTimeView)
        }

        val numberAnimTextViews = arrayOf(callTotalView,callAnswerView,executeTaskView,intentionView,followedView,unreadView)


        // All six counters get the same animation duration before the first load sets their
        // numbers.
        numberAnimTextViews.forEach {
            it.setDuration(1200)
        }
        // The first load uses the initial range and no employee, and intention types are fetched
        // alongside it.
        loadStatistics()
        loadIntentionTypes()
    }

    /**
     * Opens a date-only picker whose latest allowed moment is now; the end date cannot go before
     * the current start date, and the start date has a fixed earliest value.
     */
    private fun showDatePicker(dateView: AppCompatTextView) {
        val nowMillis = System.currentTimeMillis()
        val selectedDate = dateView.text.toString()
        // The start text is converted from yyyy-MM-dd to yyyy-MM-dd HH:mm so it can serve as the
        // picker's lower bound.
        val minTime = if (dateView == endTimeView) {
            convertDateFormat(startTimeView.text.toString(), "yyyy-MM-dd", "yyyy-MM-dd HH:mm")
        } else {
            "2018-03-01 00:00"
        }

        DateTimePickerDialog(this, minTime, nowMillis.formatMillisOrSeconds("yyyy-MM-dd HH:mm"))
                .setLoop(false)
                .setCancelText(
                        "取消",
                        15F,
                        ContextCompat.getColor(this, R.color.colorGray66)
                )
                .setTimeVisible(false)
                .setOnDateSelectedListener(object : DateTimePickerDialog.OnDateSelectedListener {
                    // Time fields are hidden, so only the date of the pick is kept, and every pick
                    // reloads the statistics.
                    override fun onDateSelected(date: Date) {
                        dateView.text = date.time.formatMillisOrSeconds("yyyy-MM-dd")
                        loadStatistics()
                    }
                })
                .show(selectedDate.parseDate("yyyy-MM-dd"))

    }

    /**
     * Shows the HUD and fires three requests with no ordering between them; in this method
     * dismissAllHud runs only when the overview request succeeds.
     */
    private fun loadStatistics() {
        showHUD()
        val api = CrmApi.getInstance()

        // Dates go as yyyy-MM-dd text. employeeId and departmentId stay null until an employee is
        // picked.
        api.getWechatStatistics(employeeId,departmentId,startTimeView.text?.toString(), endTimeView.text?.toString(), object : ResponseCallback<IRateStatsDisplayable> {
            // A null body leaves the views unchanged but still dismisses the HUD.
            override fun onSuccess(data: IRateStatsDisplayable?) {
                data?.let { bindOverview(it) }
                dismissAllHud()
            }

            override fun onError(code: Int, msg: String?) {
                resetAndShowErrorSnack("获取机器人数据失败：${msg}($code)")
            }
        })

        // This request carries no dates, so its numbers do not follow the chosen range; its
        // failures are ignored, and the last shown values stay.
        CrmApi.getInstance().getSalesStatisticMonthly(employeeId,departmentId,object :ResponseCallback<SalesRobotStatistic>{
            override fun onSuccess(data: SalesRobotStatistic?) {
                data?.let { bindSalesStatistic(it) }
            }

            override fun onError(code: Int, msg: String?) {

            }
        })

       // Talk audit counts are also requested without dates, and a failure shows an error snack.
       CrmApi.getInstance().getSalesRanking(employeeId,departmentId,object : ResponseCallback<AuditCount>{
           override fun onSuccess(data: AuditCount?) {
               data?.let { bindTalkSummary(it) }
           }

           override fun onError(code: Int, msg: String?) {
               resetAndShowErrorSnack("获取话术情况失败：${msg}($code)")
           }
       })

    }

    /**
     * Also writes callTotalView, callAnswerView and the arc, which bindSalesStatistic writes too,
     * so whichever response arrives later decides what they show.
     */
    private fun bindOverview(statistics: IRateStatsDisplayable) {
        callTotalView.text = statistics.total.toString()
        callAnswerView.text = statistics.success.toString()
        executeTaskView.text = statistics.failed.toString()
        intentionView.text = statistics.pending.toString()
        followedView.text = statistics.skipped.toString()
        unreadView.text = statistics.retry.toString()

        progressBarView.progress = statistics.extra

        durationView.text = statistics.hit.toString()
        averageView.text = statistics.ignored.toString()
        feeView.text = statistics.miss.toString()
    }

    /**
     * Derives the connection percentage and the intention grid from the monthly statistic.
     */
    private fun bindSalesStatistic(statistics: SalesRobotStatistic) {
        val throughTimes = BigDecimal(statistics.summary.throughTimes)
        val callTimes = BigDecimal(statistics.summary.callTimes)
        // A zero call count shows 0 instead of dividing, because BigDecimal.divide throws on a
        // zero divisor.
        if (statistics.summary.callTimes == 0) {
            progressBarView.setProgress(0)
        } else {
            // The ratio is rounded half up to two places before scaling: 37 connected out of 120
            // calls gives 0.3083, rounded to 0.31, shown as 31.
            val divide = throughTimes.divide(callTimes, 2, BigDecimal.ROUND_HALF_UP).toDouble()
            progressBarView.setProgress((100 * divide).toInt())
        }

        callTotalView.setNumberString(statistics.summary.callTimes.toString())
        callAnswerView.setNumberString(statistics.summary.throughTimes.toString())

        // drop the summary entry of an earlier load before adding the new one
        intentionTypes.removeAll { it.id == -1 }
        // The total entry uses id -1 so later passes can find it, remove it or keep it, and it is
        // always inserted first.
        val intentionCustomerType = IntentCustomerType()
        intentionCustomerType.name = "意向客户数"
        intentionCustomerType.count = statistics.summary.intentNum
        intentionCustomerType.id = -1
        intentionTypes.add(0, intentionCustomerType)
        // Counts from the map overwrite matching types, and types missing from the map keep their
        // previous count.
        statistics.summary.intentions?.let { applyIntentionCounts(it) }
        displayedIntentionTypes.clear()
        displayedIntentionTypes.addAll(intentionTypes)
        (intentionGrid.adapter as BaseAdapter).notifyDataSetChanged()

    }

    /**
     * Copies the five audit counts straight into their text views.
     */
    private fun bindTalkSummary(summary: AuditCount) {
        talkView.text = summary.total.toString()
        talkPassView.text = summary.passNum.toString()
        talkBackView.text = summary.rejectNum.toString()
        talkAuditView.text = summary.auditingNum.toString()
        talkSubmitView.text = summary.initNum.toString()

    }

    /**
     * Looks up each type by its id as a string, because the map keys are strings, and leaves a
     * type whose id is absent untouched. For example, a map holding only key 3 with value 5 sets
     * just the id 3 entry to 5. The list is changed in place and also returned.
     */
    private fun applyIntentionCounts(intentions: Map<String, Int>): ArrayList<IntentCustomerType> {
        (intentionTypes.indices).forEach { i ->
            intentions[intentionTypes[i].id.toString()]?.let { intentionTypes[i].count = it }
        }
        return intentionTypes
    }


    /**
     * Refreshes intention types from the server and caches them for the next onCreate.
     */
    private fun loadIntentionTypes() {
        val api = CrmApi.getInstance()
        api.getIntentCustomerTypes(object : ResponseCallback<List<IntentCustomerType>> {
            override fun onSuccess(data: List<IntentCustomerType>) {
                // An empty list leaves both the cache and the grid unchanged, and errors are
                // ignored.
                if (!data.isEmpty()) {
                    TeleStorage.instance.setCustomerTypes(data)
                    updateIntentionTypes(data)
                }
            }

            override fun onError(code: Int, msg: String?) {

            }
        })
    }

    /**
     * Counts are keyed by id string before the list changes and reapplied afterwards, so a
     * surviving type keeps its shown count and a new type keeps the count it arrived with.
     */
    private fun updateIntentionTypes(types: List<IntentCustomerType>) {
        // The -1 summary entry and the counts shown so far stay until the next bindSalesStatistic.
        val counts = intentionTypes.associate { it.id.toString() to it.count }
        // Every entry except the -1 total is dropped, so the new types follow the total in server
        // order.
        intentionTypes.removeAll { it.id != -1 }
        // Types with id 0 are excluded here as well, the same as when the cache is read in
        // onCreate.
        intentionTypes.addAll(types.filter { c -> c.id != 0 })
        // If two old entries share an id, the later one's count is used, since associate keeps the
        // last value for a key.
        applyIntentionCounts(counts)
        displayedIntentionTypes.clear()
        displayedIntentionTypes.addAll(intentionTypes)
        (intentionGrid.adapter as BaseAdapter).notifyDataSetChanged()
    }


}
