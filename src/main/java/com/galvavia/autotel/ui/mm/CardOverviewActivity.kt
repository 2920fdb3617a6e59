/*
 * Shows card interaction statistics for a chosen member over a date range, as six animated
 * counters, a grid of fifteen progress rows and a five-slice source pie chart. The two date text
 * views hold the query range: the range indicator, the date pickers and the employee picker each
 * change either them or `member`, then call `loadData`. `loadData` reads the range from those
 * views and sends the request. On success it updates the counters, rewrites the rows of
 * `mProgressData` in place, notifies the grid adapter that shares that list, and passes the source
 * counts to `setPieData`. `onCreate` configures the chart through `initPieChart` before the first
 * `loadData`.
 */
package com.galvavia.autotel.ui.mm

import android.graphics.Color
import android.graphics.Typeface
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
import com.galvavia.display.InteractionSource
import com.galvavia.filter.AutoMeasureHeightGridView
import com.galvavia.filter.more.adapter.SimpleBaseAdapter
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.manager.Member
import com.galvavia.picker.widget.date.DateTimePickerDialog
import com.galvavia.support.TimeUtils
import com.galvavia.support.formatMillisOrSeconds
import com.galvavia.support.parseDate
import com.galvavia.widget.NumberAnimTextView
import com.galvavia.widget.NumberProgressBar
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.DefaultValueFormatter
import com.github.mikephil.charting.utils.MPPointF
import java.util.Date
import kotlin.lazy

class CardOverviewActivity : AtcBaseActivity() {

    private val mIndicator: RadioGroup by bindView(R.id.time_indicator)
    private val mStartTimeView: AppCompatTextView by bindView(R.id.start_time)
    private val mEndTimeView: AppCompatTextView by bindView(R.id.end_time)
    private val mVisitorView: NumberAnimTextView by bindView(R.id.card_overview_visitor)
    private val mReadView: NumberAnimTextView by bindView(R.id.card_overview_read)
    private val mAskView: NumberAnimTextView by bindView(R.id.card_overview_ask)
    private val mPhoneView: NumberAnimTextView by bindView(R.id.card_overview_phone)
    private val mFollowedView: NumberAnimTextView by bindView(R.id.card_overview_followed)
    private val mUnreadView: NumberAnimTextView by bindView(R.id.card_overview_unread)
    private val mOverviewGridView: AutoMeasureHeightGridView by bindView(R.id.overview_detail)
    private val mPieChartView: PieChart by bindView(R.id.piechart)
    /**
     * One hour in milliseconds (60 × 60 × 1000 = 3,600,000). The range presets multiply it by 24,
     * 168 and 720 hours, which gives one day, seven days and thirty days.
     */
    private val durationMillis = 60 * 60 * 1000L

    /**
     * Stays null until a member is picked, so the first request sends null employee and department
     * ids.
     */
    private var member: Member? = null

    /**
     * The order of these fifteen titles matters, because `loadData` writes `counts` and `percents`
     * from the response into the rows by index.
     */
    private val mProgressData by lazy {
        arrayListOf<CardProgressData>().apply {
            arrayOf("查看名片","咨询客服","拨打电话","阅读资料","查看产品","存入手机",
                    "复制微信","名片点赞","名片转发","查看官网","查看地址","复制邮箱","转发产品","转发官网","转发文章").forEach {
                add(CardProgressData(it, 0, 0))
            }
        }
    }

    /**
     * The labels and the colours are paired by index, five of each, one per pie slice;
     * `setPieData` uses them in that same order.
     */
    private val shareLabels = arrayOf("名片分享", "文章分享", "直接访问", "官网访问", "产品访问")
    private val colors = listOf(Color.parseColor("#F4C13E"), Color.parseColor("#1977FB"), Color.parseColor("#54DCA1"), Color.parseColor("#FC3692"), Color.parseColor("#9443FB"))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_card_overview)
        setPrimaryActionClickListener {
            it.trackClick()
            EmployeePicker.launch(this, true) {
                // Only the first picked member is kept, and choosing one reloads the statistics
                // right away.
                member = it.first()
                loadData()
            }
        }
        // Each preset moves the start to the beginning of the day that many hours back, resets the
        // end to today and reloads. For example, the week preset goes 168 × 3,600,000 ms back,
        // which is seven days before now.
        mIndicator.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.day -> {
                    val begin = TimeUtils.getStartOfDayMillis(System.currentTimeMillis() - durationMillis * 24)
                    mStartTimeView.text = begin.formatMillisOrSeconds("yyyy-MM-dd")
                }
                R.id.week -> {
                    val begin = TimeUtils.getStartOfDayMillis(System.currentTimeMillis() - durationMillis * 168)
                    mStartTimeView.text = begin.formatMillisOrSeconds("yyyy-MM-dd")
                }
                R.id.month -> {
                    val begin = TimeUtils.getStartOfDayMillis(System.currentTimeMillis() - durationMillis * 720)
                    mStartTimeView.text = begin.formatMillisOrSeconds("yyyy-MM-dd")
                }
            }
            mEndTimeView.text = System.currentTimeMillis().formatMillisOrSeconds("yyyy-MM-dd")
            loadData()
        }
        // The initial range matches the day preset, since only the date part is formatted. No
        // reload is made here, because `onCreate` ends by calling `loadData`.
        mStartTimeView.text = (System.currentTimeMillis() - durationMillis * 24).formatMillisOrSeconds("yyyy-MM-dd")
        mEndTimeView.text = System.currentTimeMillis().formatMillisOrSeconds("yyyy-MM-dd")
        mStartTimeView.isFocusable = false
        mStartTimeView.setOnClickListener {
            it.trackClick()
            // The selected flags mark which of the two fields the open picker will write into.
            mStartTimeView.isSelected = true
            mEndTimeView.isSelected = false
            showDatePicker(mStartTimeView)
        }
        mEndTimeView.setOnClickListener {
            it.trackClick()
            mEndTimeView.isSelected = true
            mStartTimeView.isSelected = false
            showDatePicker(mEndTimeView)
        }
        // The 1200 ms duration matches the progress bar animation in the grid, so counters and
        // bars animate together.
        arrayOf(mVisitorView, mReadView, mAskView, mPhoneView, mFollowedView, mUnreadView).forEach {
            it.duration = 1200
        }
        // The adapter is backed by `mProgressData` itself. `loadData` therefore only mutates the
        // rows and calls `notifyDataSetChanged` to redraw them.
        mOverviewGridView.adapter = object : SimpleBaseAdapter<CardProgressData>(this, mProgressData) {
            override fun bindView(position: Int, convertView: View, holder: SimpleBaseAdapter.ViewHolder): View {
                val data = getItem(position)
                holder.findViewById<TextView>(R.id.progress_name).text = data.title
                holder.findViewById<NumberProgressBar>(R.id.progress).apply {
                    setLabelText(data.count.toString())
                    // `progress` holds a whole-number percentage that `loadData` has already
                    // rounded.
                    animateProgress(data.progress, 1200)
                }
                return convertView
            }

            override fun getLayoutResId(position: Int): Int = R.layout.item_card_overview_progress
        }

        // The chart is configured and filled with zero slices first, so all five sources appear at
        // 0% until the response arrives.
        initPieChart()
        loadData()
    }

    /**
     * Shows a HUD, then queries with the current member and the current date texts. Both callback
     * paths dismiss the HUD. A null result leaves every view unchanged.
     */
    private fun loadData() {
        showHUD("加载数据")
        val callback = object : ResponseCallback<InteractionSource> {
            override fun onSuccess(result: InteractionSource?) {
                result?.run {
                    mVisitorView.setNumberString(visitorCount.toString())
                    mReadView.setNumberString(visitCount.toString())
                    mAskView.setNumberString(chatCount.toString())
                    mPhoneView.setNumberString(phoneCount.toString())
                    mFollowedView.setNumberString(transCustomerCount.toString())
                    mUnreadView.setNumberString(unreadCount.toString())
                    counts.forEachIndexed { index, i -> mProgressData[index].count = i.toInt() }
                    // `rint` rounds to the nearest integer and breaks ties toward the even one:
                    // 12.5 becomes 12, while 13.5 becomes 14.
                    percents.forEachIndexed { index, fl -> mProgressData[index].progress = Math.rint(fl.toDouble()).toInt() }
                    (mOverviewGridView.adapter as BaseAdapter).notifyDataSetChanged()
                    setPieData(shareLabels, sourceCounts)
                }

                dismissAllHud()
            }

            override fun onError(code: Int, message: String?) {
                dismissAllHud()
                resetAndShowErrorSnack("加载名片概况失败：$message($code)")
            }
        }
        // The dates are sent exactly as shown in the views, as yyyy-MM-dd strings.
        CrmApi.getInstance().getVisitorRanking(member?.employeeId,
                member?.departmentId,
                mStartTimeView.text.toString(),
                mEndTimeView.text.toString(),
                callback)
    }

    private fun initPieChart() {
        mPieChartView.setUsePercentValues(false)
        mPieChartView.description.apply {
            isEnabled = false
        }
        mPieChartView.setExtraOffsets(5f, 10f, 5f, 10f)
        mPieChartView.dragDecelerationFrictionCoef = 0.95f
        mPieChartView.setNoDataText("暂无数据")

        // enable hole and configure
        mPieChartView.setCenterTextTypeface(Typeface.DEFAULT)
        // Center text is turned on again further down, but `setPieData` always sets it to an empty
        // string.
        mPieChartView.setDrawCenterText(false)
        mPieChartView.isDrawHoleEnabled = true
        mPieChartView.setHoleColor(Color.WHITE)
        mPieChartView.setTransparentCircleColor(Color.WHITE)
        mPieChartView.setTransparentCircleAlpha(110)
        // Both radii are percentages of the chart radius, so the translucent ring around the hole
        // is 3 points wide (58 to 61).
        mPieChartView.holeRadius = 58f
        mPieChartView.transparentCircleRadius = 61f

        // enable rotation of the chart by touch
        mPieChartView.setDrawCenterText(true)
        mPieChartView.rotationAngle = 0f
        mPieChartView.isRotationEnabled = true
        mPieChartView.isHighlightPerTapEnabled = true
        mPieChartView.animateY(1400, Easing.EasingOption.EaseInOutQuad)
        val l = mPieChartView.legend
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER)
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER)
        l.setOrientation(Legend.LegendOrientation.VERTICAL)
        // The legend is drawn inside the chart area, centred and vertical.
        l.setDrawInside(true)
        l.setForm(Legend.LegendForm.CIRCLE)
        l.setFormSize(12f)
        l.setTextSize(12f)
        l.setFormToTextSpace(3f)
        l.setYEntrySpace(0f)
        l.setYOffset(-30f)
        l.setEnabled(true)

        mPieChartView.setEntryLabelColor(Color.WHITE)
        mPieChartView.setEntryLabelTypeface(Typeface.DEFAULT)
        mPieChartView.setEntryLabelTextSize(13f)
        // Slice labels are hidden. Each entry label, carrying its percentage, is shown through the
        // legend.
        mPieChartView.setDrawEntryLabels(false)
        setPieData(shareLabels, intArrayOf(0, 0, 0, 0, 0))
    }

    /**
     * When `labels` and `values` differ in length, the method returns before replacing the data,
     * leaving the previous slices in place, although the center text has already been cleared. A
     * zero total gives every label 0%, which avoids dividing by zero.
     */
    private fun setPieData(labels: Array<String>, values: IntArray) {
        mPieChartView.centerText = ""
        val entries = arrayListOf<PieEntry>()
        if (labels.size != values.size) return
        values.sum().toFloat().let { total ->
            labels.forEachIndexed { index, s ->
                val percent = if (total > 0) Math.rint((values[index] * 100 / total).toDouble()).toInt() else 0
                entries.add(PieEntry(values[index].toFloat(), "$s ${percent}%"))
            }
        }
        // No dataset label is given, so the legend lists only the per-entry labels.
        val dataSet = PieDataSet(entries, null)
        dataSet.setDrawIcons(false)
        dataSet.setSliceSpace(0f)
        dataSet.setIconsOffset(MPPointF(0f, 40f))
        // A zero selection shift keeps a tapped slice from moving outward.
        dataSet.setSelectionShift(0f)
        dataSet.setColors(colors)
        val pieData = PieData(dataSet)
        // Slice values are drawn with no decimal places.
        pieData.setValueFormatter(DefaultValueFormatter(0))
        pieData.setValueTextSize(15f)
        pieData.setValueTextColor(Color.WHITE)
        pieData.setValueTypeface(Typeface.DEFAULT)
        mPieChartView.data = pieData
        // Clears any highlight that belonged to the data being replaced.
        mPieChartView.highlightValues(null)
        mPieChartView.invalidate()
    }

    /**
     * Opens a date-only picker for one of the range fields, starting from that field's current
     * date, with the latest allowed date set to now. For the end field the earliest allowed date
     * is the current start date. For the start field it is a fixed date, and the start is not
     * bounded by the end date. Picking a date writes it back as yyyy-MM-dd and reloads.
     */
    private fun showDatePicker(dateView: AppCompatTextView) {
        val curTime = System.currentTimeMillis()
        val currentTime = dateView.text.toString()
        val min = if (dateView == mEndTimeView) {
            // The start text is converted to the minute format the dialog expects.
            TimeUtils.convertDateFormat(mStartTimeView.text.toString(), "yyyy-MM-dd", "yyyy-MM-dd HH:mm")
        } else {
            "2018-11-01 00:00"
        }
        DateTimePickerDialog(this, min, curTime.formatMillisOrSeconds("yyyy-MM-dd HH:mm"))
                .setLoop(false)
                .setCancelText("取消", 15f, ContextCompat.getColor(this, R.color.colorGray66))
                .setTimeVisible(false)
                .setOnDateSelectedListener(object : DateTimePickerDialog.OnDateSelectedListener {
                    override fun onDateSelected(date: Date) {
                        dateView.text = date.time.formatMillisOrSeconds("yyyy-MM-dd")
                        loadData()
                    }
                }).show(currentTime.parseDate("yyyy-MM-dd"))
    }

    /**
     * `progress` and `count` are mutable so `loadData` can update the rows in place without
     * replacing the list that the adapter holds.
     */
    private data class CardProgressData(val title: String, var progress: Int, var count: Int)
}
