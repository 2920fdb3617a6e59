/*
 * Shows a list of employees with their call and sales figures, plus a header of company totals,
 * and marks each employee by a live online state. On create, loadMember fetches CompanyStats,
 * fills the header and the watchers list, then posts updateTask, which asks CoreService for a
 * monitor update. The service's ACTION_UPDATE_EYE broadcast reaches StateReceiver, and updateUsers
 * rebuilds the state map off the main thread, sorts a copy of the list and posts the result back.
 * Each broadcast schedules the next request seven seconds later, so the refresh keeps looping.
 * While the user scrolls or the employee picker is open, `locked` holds new list data in
 * pendingData until the list is idle again.
 */
package com.galvavia.autotel.ui.crm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.autotel.base.trackClick
import com.galvavia.autotel.support.bindView
import com.galvavia.autotel.ui.EmployeePicker
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.stats.CompanyStats
import com.galvavia.model.stats.EmployeeInfo
import com.galvavia.model.eyesight.EyeSightUser
import com.galvavia.model.manager.Member
import com.galvavia.service.CoreService
import com.galvavia.widget.CirclePercentBar
import com.galvavia.widget.NumberAnimTextView
import com.github.florent37.fiftyshadesof.FiftyShadesOf
import com.zzwx.log.Logger
import com.galvavia.support.TimeUtils

import java.util.ArrayList
import java.util.HashMap
import kotlin.concurrent.thread

/**
 * Description:上帝之眼
 */
class TopWatcherActivity : AtcBaseActivity() {
    private val mRecyclerView: RecyclerView by bindView(R.id.ac_eyes_recycle)
    private val watchers = ArrayList<EmployeeInfo>()
    /**
     * The latest online state for each user, keyed by username, rebuilt on every broadcast and
     * read by the row binder when it picks a row's icon.
     */
    private val userStates = HashMap<String, EyeSightUser>()
    /**
     * Guards the writes to `locked` made by the scroll listener.
     */
    private val stateLock = Object()
    /**
     * True while the list is dragging or settling, or while the picker is open; updateUsers then
     * holds its sorted list in pendingData instead of swapping it in under the user.
     */
    private var locked = false
    private val handler = Handler()
    /**
     * A sorted list held back while `locked` is set; applied and cleared once scrolling stops, and
     * dropped when a new member is picked.
     */
    private var pendingData: ArrayList<EmployeeInfo>? = null
    //UI
    private lateinit var mEyeOnline: NumberAnimTextView
    private lateinit var mEyeNum: NumberAnimTextView
    private lateinit var mEyesTotalNewCall: TextView
    private lateinit var mEyesAverageCall: TextView
    private lateinit var mEyesUseCall: TextView
    private lateinit var mEyesTotalCall: TextView
    private lateinit var mEyesTotalBalance: TextView
    private lateinit var mTopLayout: View
    private lateinit var mEyesCircleBar: CirclePercentBar
    private lateinit var mEyesNewCall: NumberAnimTextView

    /**
     * Asks the core service for fresh monitor data; the answer comes back as the ACTION_UPDATE_EYE
     * broadcast.
     */
    private val updateTask = Runnable {
        CoreService.sendCommand(this@TopWatcherActivity, "com.galvavia.telecat.core.UPDATE_MONITOR")
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_god_watcher)
        setPrimaryActionClickListener {
            it.trackClick()
            // Locks the list while the picker is open, so updates that arrive meanwhile are held
            // rather than shown.
            locked = true
            EmployeePicker.launch(this, true) {
                // Held data belongs to the previous selection, so it is discarded before the newly
                // picked member is loaded.
                pendingData = null
                locked = false
                loadMember(it.first())
            }
        }
        initNavigationBar()
        registerStateReceiver()
        loadMember(null)
    }

    override fun onDestroy() {
        // Drops any queued refresh so that no further requests follow the activity's end; the
        // receiver registered in onCreate is released here too.
        handler.removeCallbacks(updateTask)
        unregisterReceiver(stateReceiver)
        super.onDestroy()
    }

    private fun registerStateReceiver() {
        val intentFilter = IntentFilter("com.galvavia.telcore.ACTION_UPDATE_EYE")
        registerReceiver(stateReceiver, intentFilter)
    }

    private fun initNavigationBar() {
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Adapter position 0 is the header view, so every row after it gets a 10dp top
                // gap.
                if (parent.getChildAdapterPosition(view) > 0) {
                    outRect.top = TimeUtils.convertDpToPx(this@TopWatcherActivity, 10)
                }
            }
        })

        val adapter = object : BaseQuickAdapter<EmployeeInfo, BaseViewHolder>(R.layout.item_god_watcher, watchers) {
            override fun convert(helper: BaseViewHolder, item: EmployeeInfo) {
                Glide.with(mContext).load(item.headIcon)
                        .apply(RequestOptions.placeholderOf(R.mipmap.icon_header)).into(helper.getView<ImageView>(R.id.item_eyes_head))
                helper.setText(R.id.item_eyes_name, item.name)
                        .setText(R.id.item_eyes_call_num, "${item.callNum}")
                        .setText(R.id.item_eyes_use_num, "${item.validNum}")
                        .setText(R.id.item_eyes_time_call, "${item.duration}")
                        .setText(R.id.item_eyes_average_call, "${item.averageDuration}")
                        .setText(R.id.item_eyes_use_percent, "${item.callRate}")
                        .setText(R.id.item_eyes_position, "${item.department}${item.job}")
                        .setText(R.id.item_tv_eyes_customer, "${item.customerNum}")
                        .setText(R.id.item_eyes_tv_want, "${item.clients}")
                        .setText(R.id.item_eyes_tv_sale, "${item.saleTotal}")
                        .setVisible(R.id.item_eyes_phone, false)
                        .setVisible(R.id.item_eyes_online, true)
                val state = userStates[item.phone]
                // No state gives a gray dot; a mobile user swaps the online dot for the phone
                // icon; a PC user gets one of two drawables depending on isIdle.
                if (state != null) {
                    if (!state.isMobile) {
                        if (!state.isIdle) {
                            helper.setImageResource(R.id.item_eyes_online, R.drawable.selector_item_main)
                        } else {
                            helper.setImageResource(R.id.item_eyes_online, R.drawable.shape_pc_online)
                        }
                    } else {
                        helper.setVisible(R.id.item_eyes_phone, true)
                        helper.setVisible(R.id.item_eyes_online, false)
                    }
                } else {
                    helper.setImageResource(R.id.item_eyes_online, R.drawable.bg_round_gray)
                }
            }
        }

        val headerView = layoutInflater.inflate(R.layout.header_top_watcher, null)
        mEyeOnline = headerView.findViewById(R.id.ac_eye_online)
        mEyeNum = headerView.findViewById(R.id.ac_eye_num)
        mEyesNewCall = headerView.findViewById(R.id.ac_eyes_new_call)
        mEyesTotalNewCall = headerView.findViewById(R.id.ac_eyes_total_new_call)
        mEyesAverageCall = headerView.findViewById(R.id.ac_eyes_average_call)
        mEyesUseCall = headerView.findViewById(R.id.ac_eyes_use_call)
        mEyesTotalCall = headerView.findViewById(R.id.ac_eyes_total_call)
        mEyesTotalBalance = headerView.findViewById(R.id.ac_eyes_total_balance)
        mTopLayout = headerView.findViewById(R.id.top_matcher)
        mEyesCircleBar = headerView.findViewById(R.id.ac_eyes_circle_bar)

        // The header takes adapter position 0, and the views looked up above are written later by
        // loadMember and updateUsers.
        adapter.addHeaderView(headerView)
        mRecyclerView.adapter = adapter
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                when (newState) {
                    // Scrolling has stopped, so the lock is released and any held list is shown
                    // now.
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        synchronized(stateLock) { locked = false }
                        applyPendingData()
                    }
                    RecyclerView.SCROLL_STATE_DRAGGING,
                    RecyclerView.SCROLL_STATE_SETTLING -> if (!locked) synchronized(stateLock) { locked = true }
                }
            }
        })
    }

    /**
     * Runs on the main thread from the scroll listener; if nothing is pending it does nothing.
     */
    private fun applyPendingData() {
        pendingData?.let {
            synchronized(watchers) {
                watchers.clear()
                watchers.addAll(it)
                mRecyclerView.adapter?.notifyDataSetChanged()
                Logger.info("publish new data")
            }
            pendingData = null
        }
    }

    inner class StateReceiver: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // If the intent or its "data" extra is missing, it returns before the next refresh is
            // scheduled, so the polling loop stops here.
            val data = intent?.getParcelableArrayListExtra<EyeSightUser>("data")?: return
            updateUsers(data)
            // Each broadcast received queues one more refresh 7000 ms later.
            handler.postDelayed(updateTask, 7 * 1000L)
        }
    }
    private val stateReceiver = StateReceiver()

    private fun updateUsers(users: ArrayList<EyeSightUser>) {
        Logger.error("size: ${users.size}, lock is $locked")
        thread {
            // For a repeated username, a mobile entry always replaces the stored one and is
            // counted; an active PC entry replaces only a PC entry; an idle PC entry is ignored.
            // For example, [A pc idle, A mobile, B mobile] leaves A and B as mobile and count = 2.
            userStates.clear()
            var count = 0
            users.forEach {
                if (!userStates.containsKey(it.username)) {
                    userStates[it.username] = it
                    // count is the number of mobile entries, shown in mEyesNewCall; a username
                    // sent twice as mobile is counted twice.
                    if (it.isMobile) count++
                } else {
                    if (it.isMobile) {
                        userStates[it.username] = it
                        count++
                    } else {
                        if (!it.isIdle) {
                            val memberState = userStates[it.username]
                            if (memberState != null && !memberState.isMobile) {
                                userStates[it.username] = it
                            }
                        }
                    }
                }
            }
            Logger.debug("mstate: $userStates")
            // Sorting works on a copy; the shared list is only replaced on the main thread below.
            val members = ArrayList(watchers)
            // Rows are matched by phone against the username keys. Order: users with a mobile
            // state first, then those with a PC state, then those with no state; the sort is
            // stable, so rows keep their earlier order within each group.
            members.sortWith(Comparator { o1, o2 ->
                val s1 = userStates[o1.phone]
                val s2 = userStates[o2.phone]
                if (s1 == null || s2 == null) {
                    if (s1 == null) (if (s2 == null) 0 else 1)
                    else -1
                } else {
                    when (!s1.isMobile) {
                        true -> {
                            if (!s2.isMobile) 0 else 1
                        }
                        false -> if (s2.isMobile) 0 else -1
                    }
                }
            })
            // An employee counts as online when any state is present for their phone, whether
            // mobile or PC.
            val onlines = members.count {
                userStates[it.phone] != null
            }
            // UI work must run on the main thread; when the list is locked, only the list swap is
            // held back, while the header numbers still update.
            handler.post {
                if (locked) {
                    pendingData = members
                } else {
                    synchronized(watchers) {
                        watchers.clear()
                        watchers.addAll(members)
                    }
                    mRecyclerView.adapter?.notifyDataSetChanged()
                }
                mEyesNewCall.duration = 200
                mEyesNewCall.setNumberString(mEyesNewCall.text.toString(), "$count")
                mEyesCircleBar.animateProgress(onlines, members.size, DecelerateInterpolator())
                // Animation lengths grow with the list size: under 10 rows, under 50, or more.
                if (watchers.size < 10) {
                    mEyeNum.duration = 400
                    mEyeOnline.duration = 400
                } else if (watchers.size < 50) {
                    mEyeNum.duration = 1000
                    mEyeOnline.duration = 100
                } else {
                    mEyeNum.duration = 1600
                    mEyeOnline.duration = 1600
                }
                val v1 = mEyeNum.text.toString()
                val v2 = mEyeOnline.text.toString()
                // The number shown now is the animation's start value; any text that isn't all
                // digits starts from 0.
                val f1 = if (TextUtils.isDigitsOnly(v1)) v1 else "0"
                val f2 = if (TextUtils.isDigitsOnly(v2)) v2 else "0"
                mEyeNum.setNumberString(f1, watchers.size.toString())
                mEyeOnline.setNumberString(f2, onlines.toString())
            }
        }
    }

    private fun loadMember(member: Member?) {
        // Shimmer placeholders cover the header and list until the request succeeds or fails.
        val shades = FiftyShadesOf.with(this)
        shades.on(mTopLayout).on(mRecyclerView).start()
        CrmApi.getInstance().fetchTopWatcher(member, object : ResponseCallback<CompanyStats> {
            override fun onSuccess(data: CompanyStats) {
                shades.stop()

                // The header figures come only from data.company; if it is null they keep their
                // earlier values.
                data.company?.let {
                    mEyesTotalNewCall.text = "${it.callNum}"
                    mEyesAverageCall.text = Html.fromHtml("${it.averageDuration}<font><small><small>分钟</small></small></font>")
                    // callRate is shown as a whole percent, e.g. 45 gives "45%".
                    mEyesUseCall.text = "%d%%".format(data.company?.callRate)
                }
                var calls = 0
                var takeLooks = 0
                // The totals add clients and saleTotal over all employees; e.g. clients 3 and 5
                // give a total of 8.
                data.employees.forEach {
                    calls += it.clients
                    takeLooks += it.saleTotal
                }
                mEyesTotalCall.text = "$calls"
                mEyesTotalBalance.text = "$takeLooks"
                mEyesTotalCall.text = "${calls}"
                // An empty result shows a warning and leaves the earlier list in place; a
                // non-empty one replaces it directly, whatever `locked` is.
                if (data.employees.isNotEmpty()) {
                    watchers.clear()
                    watchers.addAll(data.employees)
                    mRecyclerView.adapter?.notifyDataSetChanged()
                } else {
                    showWarningHud("空")
                }
                // Starts the refresh loop at once, so the online states arrive soon after the
                // list.
                handler.post(updateTask)
            }

            override fun onError(errorCode: Int, errorMessage: String) {
                showErrorHud(errorMessage)
                shades.stop()
            }
        })
    }
}
