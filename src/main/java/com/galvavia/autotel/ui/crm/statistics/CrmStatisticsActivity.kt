/*
 * Shows a call and sales statistics dashboard and opens detailed analysis screens from six tiles.
 * onCreate binds the layout, starts the first load and gives all six tiles one click handler that
 * branches on which view was clicked. loadStatistics asks CrmApi for a StatsOverview and copies
 * its fields into the text views when the callback returns. Pull-to-refresh and the
 * "customer_state_changed" bus event both run that same load again. Which screen a tile opens
 * depends on User.isSpecialRole: a direct web page, or an employee picker followed by
 * StatisticsActivity.
 */
package com.galvavia.autotel.ui.crm.statistics

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.text.Html
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.autotel.support.bindView
import com.galvavia.autotel.ui.EmployeePicker
import com.galvavia.autotel.ui.TelWebViewActivity
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.User
import com.galvavia.model.stats.AppLink
import com.galvavia.model.stats.StatsOverview
import com.galvavia.support.SupportHelper.MainApiUrls
import com.zzwx.log.Logger
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode
import kotlin.math.ceil

/**
 * Activity whose views are found lazily through bindView, so none of them may be touched before
 * setContentView runs in onCreate.
 */
class CrmStatisticsActivity : AtcBaseActivity() {


    /**
     * Tiles that open detail screens; the first two are LinearLayouts and the four below are plain
     * Views, but all six get the same click handler.
     */
    private val fgStatisticsCallTarget by bindView<LinearLayout>(R.id.fg_statistics_call_target)
    private val fgStatisticsCustomerSale by bindView<LinearLayout>(R.id.fg_statistics_customer_sale)

    private val swipeRefreshLayout by bindView<SwipeRefreshLayout>(R.id.swipeRefreshLayout)

    /**
     * Text views filled from the overview in loadStatistics; they keep their last values when a
     * load fails.
     */
    private val fgStatisticsDays by bindView<TextView>(R.id.fg_statistics_days)
    private val fgStatisticsDaysCallNum by bindView<TextView>(R.id.fg_statistics_days_call_num)
    private val fgStatisticsDaysCallMin by bindView<TextView>(R.id.fg_statistics_days_call_min)
    private val fgStatisticsAverageMin by bindView<TextView>(R.id.fg_statistics_average_min)
    private val fgStatisticsCallAllnum by bindView<TextView>(R.id.fg_statistics_call_allnum)
    private val fgStatisticsAchiveNum by bindView<TextView>(R.id.fg_statistics_achive_num)
    private val fgStatisticsDayTimes by bindView<TextView>(R.id.fg_statistics_day_times)
    private val fgStatisticsDayLong by bindView<TextView>(R.id.fg_statistics_day_long)
    private val fgStatisticsWeekTimes by bindView<TextView>(R.id.fg_statistics_week_times)
    private val fgStatisticsWeekLong by bindView<TextView>(R.id.fg_statistics_week_long)


    private val fgStatisticsCall by bindView<View>(R.id.fg_statistics_call)
    private val fgStatisticsPerformance by bindView<View>(R.id.fg_statistics_performance)
    private val fgStatisticsProduct by bindView<View>(R.id.fg_statistics_product)
    private val fgStatisticsCustomer by bindView<View>(R.id.fg_statistics_customer)

    /**
     * Holds the urls list from the latest successful load, replaced whole on each success.
     */
    private var statisticsItems: ArrayList<AppLink> = ArrayList()


    /**
     * Content must be set before loadStatistics, because its callback writes to the bound views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_crm_statistics)

        loadStatistics()


        val params = HashMap<String, String>()
        params["state"] = "1"
        // All six tiles share one listener body, which tells them apart by comparing the clicked
        // view with each field.
        val views = arrayOf(fgStatisticsCallTarget, fgStatisticsCustomerSale,
            fgStatisticsCall,fgStatisticsCustomer,fgStatisticsPerformance,fgStatisticsProduct)
        for (v in views) {
            v.setOnClickListener {
                // A fresh map per click keeps keys from one tile, such as plat or state, out of
                // the next request.
                val params = HashMap<String, String>()
                // The same endpoint serves two tiles, told apart by type: call_mode with type 1 is
                // the call analysis and type 2 is the call target; customer_mode works the same
                // way with type 1 for the funnel and type 2 for customer statistics.
                if (it == fgStatisticsCall) {
                    params["type"] = "1"
                    // Users without the special role get a POST of the params straight to the web
                    // page; special-role users first pick employees, and the page opens inside
                    // StatisticsActivity with that selection.
                    if (!User.getInstance().isSpecialRole) {
                        TelWebViewActivity.startWithPost(this@CrmStatisticsActivity, "${MainApiUrls.hostUrl}/analyze/call_mode",
                            "通话分析",
                            params, false,false);
                    } else {
                        // plat is only sent on the special-role path, just before the picker
                        // opens.
                        params["plat"] = "Android"
                        // The picker hands its result to this callback; the members are copied
                        // into an ArrayList before they are passed to StatisticsActivity.
                        EmployeePicker.launch(this@CrmStatisticsActivity, true) { members ->
                            members.let {
                                // The chosen members are logged at error level before the screen
                                // opens.
                                Logger.e("members: $members")
                                StatisticsActivity.start(
                                    this@CrmStatisticsActivity,
                                    "${MainApiUrls.hostUrl}/analyze/call_mode",
                                    "通话分析",
                                    params,
                                    ArrayList(it)
                                )
                            }
                        }
                    }
                } else if (it == fgStatisticsCallTarget) {
                    params["type"] = "2"
                    if (!User.getInstance().isSpecialRole) {
                        TelWebViewActivity.startWithPost(this@CrmStatisticsActivity, "${MainApiUrls.hostUrl}/analyze/call_mode",
                            "通话目标",
                            params, false , false);

                    } else {
                        // Same picker flow as the call analysis tile, with the same URL and only
                        // type and title changed.
                        params["plat"] = "Android"
                        EmployeePicker.launch(this@CrmStatisticsActivity, true) { members ->
                            members.let {
                                Logger.e("members: $members")
                                StatisticsActivity.start(
                                    this@CrmStatisticsActivity,
                                    "${MainApiUrls.hostUrl}/analyze/call_mode",
                                    "通话目标",
                                    params,
                                    ArrayList(it)
                                )
                            }
                        }
                    }

                } else if (it == fgStatisticsCustomerSale) {
                    // customer_mode with type 1 backs the sales funnel tile.
                    params["type"] = "1"
                    if (!User.getInstance().isSpecialRole) {
                        TelWebViewActivity.startWithPost(this@CrmStatisticsActivity, "${MainApiUrls.hostUrl}/analyze/customer_mode",
                            "销售漏斗",
                            params, false ,false);
                    } else {
                        params["plat"] = "Android"
                        EmployeePicker.launch(this@CrmStatisticsActivity, true) { members ->
                            members.let {
                                Logger.e("members: $members")
                                StatisticsActivity.start(
                                    this@CrmStatisticsActivity,
                                    "${MainApiUrls.hostUrl}/analyze/customer_mode",
                                    "销售漏斗",
                                    params,
                                    ArrayList(it)
                                )
                            }
                        }
                    }

                } else if (it == fgStatisticsCustomer) {
                    // customer_mode with type 2 backs the customer statistics tile.
                    params["type"] = "2"
                    if (!User.getInstance().isSpecialRole) {
                        TelWebViewActivity.startWithPost(this@CrmStatisticsActivity, "${MainApiUrls.hostUrl}/analyze/customer_mode",
                            "客户统计",
                            params, false , false);
                    } else {
                        params["plat"] = "Android"
                        EmployeePicker.launch(this@CrmStatisticsActivity, true) { members ->
                            members.let {
                                Logger.e("members: $members")
                                StatisticsActivity.start(
                                    this@CrmStatisticsActivity,
                                    "${MainApiUrls.hostUrl}/analyze/customer_mode",
                                    "客户统计",
                                    params,
                                    ArrayList(it)
                                )
                            }
                        }
                    }

                } else if (it == fgStatisticsPerformance) {
                    // sale_mode is the only tile whose request also carries state set to 1.
                    params["type"] = "1"
                    params["state"] = "1"
                    if (!User.getInstance().isSpecialRole) {
                        TelWebViewActivity.startWithPost(this@CrmStatisticsActivity, "${MainApiUrls.hostUrl}/analyze/sale_mode",
                            "业绩分析",
                            params, false , false);
                    } else {
                        params["plat"] = "Android"
                        EmployeePicker.launch(this@CrmStatisticsActivity, true) { members ->
                            members.let {
                                Logger.e("members: $members")
                                StatisticsActivity.start(
                                    this@CrmStatisticsActivity,
                                    "${MainApiUrls.hostUrl}/analyze/sale_mode",
                                    "业绩分析",
                                    params,
                                    ArrayList(it)
                                )
                            }
                        }
                    }

                } else if (it == fgStatisticsProduct) {
                    // product_mode with type 1 backs the sales volume tile.
                    params["type"] = "1"
                    if (!User.getInstance().isSpecialRole) {
                        TelWebViewActivity.startWithPost(this@CrmStatisticsActivity, "${MainApiUrls.hostUrl}/analyze/product_mode",
                            "销量分析",
                            params, false , false);
                    } else {
                        params["plat"] = "Android"
                        EmployeePicker.launch(this@CrmStatisticsActivity, true) { members ->
                            members.let {
                                Logger.e("members: $members")

                                StatisticsActivity.start(
                                    this@CrmStatisticsActivity,
                                    "${MainApiUrls.hostUrl}/analyze/product_mode",
                                    "销量分析",
                                    params,
                                    ArrayList(it)
                                )
                            }
                        }
                    }

                }
            }
        }

        // A pull reloads everything, and the spinner is cleared in both callback paths of
        // loadStatistics.
        swipeRefreshLayout.setOnRefreshListener {
            loadStatistics()
        }

    }

    /**
     * Fetches the overview asynchronously and writes it into the views from the callback; several
     * loads can be in flight at once, and whichever returns last sets the values shown.
     */
    private fun loadStatistics() {
        CrmApi.getInstance().getFunnelStats(object : ResponseCallback<StatsOverview> {
            override fun onSuccess(result: StatsOverview) {
                // The spinner is stopped first, so it also stops on the success path when no
                // refresh was showing.
                swipeRefreshLayout.isRefreshing = false
                statisticsItems = result.urls
                fgStatisticsDays.text = result.useDays.toString()
                // Safe calls turn a missing today block or count into null text, which a TextView
                // shows as empty.
                fgStatisticsDaysCallNum.text = result.today?.callCount?.toString()
                // Divides durations by 60 and rounds up to whole minutes, so 125 gives 2.08 and
                // shows 3, 120 shows 2, and 0 shows 0; ceil only accepts a floating-point value,
                // so durations is a Double or Float here.
                fgStatisticsDaysCallMin.text = ceil(result.today.durations / 60).toInt().toString()
                fgStatisticsAverageMin.text = result.average?.averageMinutes?.toString()
                fgStatisticsCallAllnum.text = result.average?.totalCalls?.toString()
                fgStatisticsAchiveNum.text = result.average?.achieveNum?.toString()
                // Each target line is a fixed label followed by the value inside a font tag, and
                // fromHtml turns that into styled text with the value in the given color.
                fgStatisticsDayTimes.text =
                    Html.fromHtml("每日通话数：<font color='#444444'>${result.callTarget?.callsPerDay}</font>")
                fgStatisticsDayLong.text =
                    Html.fromHtml("每日通话时长：<font color='#444444'>${result.callTarget?.minutesPerDay}分钟</font>")
                fgStatisticsWeekTimes.text =
                    Html.fromHtml("每周通话数：<font color='#444444'>${result.callTarget?.callsPerWeek}</font>")
                fgStatisticsWeekLong.text =
                    Html.fromHtml("每周通话时长：<font color='#444444'>${result.callTarget?.minutesPerWeek}分钟</font>")
            }

            // Errors only stop the spinner, so the views keep whatever the last successful load
            // wrote.
            override fun onError(errorCode: Int, errorInfo: String?) {
                swipeRefreshLayout.isRefreshing = false
            }
        })
    }


    /**
     * Runs on the main thread whenever a "customer_state_changed" event is posted, so the views
     * can be touched directly.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "customer_state_changed")
    fun onEventUpdated(changed: Boolean) {
        // The changed flag is ignored, and every event causes a full reload of the overview.
        loadStatistics()
    }

}
