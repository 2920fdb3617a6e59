/*
 * Shows a paged list of robot cards under a statistics header, with a filter menu for robot state
 * and sort order, and a bottom sheet of actions for each robot. The inherited list machinery calls
 * requestPage, which reads three shared fields: colleague (set from the employee picker), state
 * and sort (set from the two filter lists). Each change to them, and each finished action, calls
 * showRefreshing so the next request uses the new values. The header statistics are fetched
 * separately by loadOverview. On devices where enableAnimation is true, card numbers go through
 * the animated path, and the scroll listener replays animations on visible cards once scrolling
 * stops.
 */
package com.galvavia.autotel.ui.ai.robot

import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cocosw.bottomsheet.BottomSheet
import com.coorchice.library.SuperTextView
import com.galvavia.autotel.R
import com.galvavia.autotel.base.FilterMenuActivity
import com.galvavia.autotel.base.ReloadViewHolder
import com.galvavia.autotel.base.trackClick
import com.galvavia.autotel.pub.createListView
import com.galvavia.support.TimeUtils.getMemorySize
import com.galvavia.autotel.ui.EmployeePicker
import com.galvavia.display.IRobotDisplayable
import com.galvavia.display.IRobotOverviewDisplayable
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.RequestListener
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.User
import com.galvavia.model.manager.Colleague
import com.galvavia.model.manager.Department
import com.galvavia.model.paging.PagedList
import com.galvavia.model.salescat.RobotDetail
import com.galvavia.model.salescat.RobotOperate
import com.galvavia.model.salescat.RobotState
import com.galvavia.model.salescat.SaleSort
import com.galvavia.model.salescat.SalesRobotStatistic
import com.galvavia.support.TimeUtils
import com.galvavia.support.DurationFormatter
import com.galvavia.support.SupportHelper
import com.galvavia.widget.NumberAnimTextView
import com.galvavia.widget.StateButton
import com.github.florent37.fiftyshadesof.FiftyShadesOf
import com.mikepenz.iconics.view.IconicsTextView

/**
 * 机器人首页
 *
 */

class RobotHomeActivity : FilterMenuActivity<IRobotDisplayable, RobotHomeActivity.RobotViewHolder>() {

    /**员工*/
    private var colleague: Colleague? = null

    /**机器人状态*/
    private var state: RobotState = RobotState.RobotDefault
        set(value) {
            // Plain store with no side effect; the new state reaches the server only when
            // requestPage next runs, which the filter callback arranges by calling showRefreshing
            // right after the assignment.
            field = value
        }

    /**机器人排序*/
    private var sort: SaleSort = SaleSort.CallDefault
        set(value) {
            // Plain store like state; getSortValue turns it into the request argument inside
            // requestPage.
            field = value
        }

    /**动画持续时间*/
    private val duration = 1000L

    /**默认颜色*/
    private val defaultColor: Int by lazy {
        // Resolved lazily because ContextCompat.getColor needs the Activity as a usable Context;
        // also serves as the fallback colour for any state missing from mainColors and as the Idle
        // entry in it.
        ContextCompat.getColor(this, R.color.robotBlue)
    }

    /**默认背景*/
    private val defaultBackground = R.drawable.background_robot_blue

    /**
     * Inflated with mRecyclerView as parent only for layout params, not attached, because
     * getHeaderView hands the view to the base class to add; the same lazily built instance is
     * later filled by loadOverview.
     */
    private val mRobotOverview: RobotOverviewHolder by lazy {
        RobotOverviewHolder(layoutInflater.inflate(R.layout.layout_robot_home_header, mRecyclerView, false))
    }
    /**
     * Department tree read once from app settings; when it is null, every card's subtitle falls
     * back to the fixed member text in bind.
     */
    private val mStructure: Department? by lazy { SupportHelper.AppSettings.department }
    /**
     * Placeholder effect applied to the header in getHeaderView and started or stopped around
     * non-refresh page loads.
     */
    private val mFiftyShades: FiftyShadesOf by lazy { FiftyShadesOf.with(this) }

    /**机器人状态-颜色Map*/
    private val mainColors: Map<RobotState, Int> by lazy {
        // RobotDefault has no entry, so callers pass through the elvis fallback to defaultColor;
        // Idle maps to that same colour explicitly.
        mapOf(
                RobotState.RobotDisable to ContextCompat.getColor(this, R.color.robotRed),
                RobotState.RobotDeviceWarning to ContextCompat.getColor(this, R.color.robotYellow),
                RobotState.RobotSIMFailure to ContextCompat.getColor(this, R.color.robotYellow),
                RobotState.RobotOffline to ContextCompat.getColor(this, R.color.robotGray),
                RobotState.RobotCalling to ContextCompat.getColor(this, R.color.robotGreen),
                RobotState.RobotIdle to defaultColor
        )
    }

    /**机器人状态-背景颜色Map*/
    private val mainBackgrounds: Map<RobotState, Int> by lazy {
        // Same key set as mainColors, with defaultBackground as the Idle entry and the fallback.
        mapOf(
                RobotState.RobotDisable to R.drawable.background_robot_red,
                RobotState.RobotDeviceWarning to R.drawable.background_robot_yellow,
                RobotState.RobotSIMFailure to R.drawable.background_robot_yellow,
                RobotState.RobotOffline to R.drawable.background_robot_gray,
                RobotState.RobotCalling to R.drawable.background_robot_green,
                RobotState.RobotIdle to defaultBackground
        )
    }

    /**机器人状态-描述Map*/
    private val descIds: Map<RobotState, Int> by lazy {
        // States listed here show a status text on the card instead of the task name; Calling and
        // RobotDefault are absent, so those cards show the task name, or "--" when it is null.
        mapOf(
                RobotState.RobotDisable to R.string.robot_disable_or_expired,
                RobotState.RobotDeviceWarning to R.string.device_warning,
                RobotState.RobotSIMFailure to R.string.sim_card_error,
                RobotState.RobotIdle to R.string.no_task_to_run,
                RobotState.RobotOffline to R.string.robot_offline
        )
    }

    /**是否启用动画*/
    private val enableAnimation: Boolean by lazy { android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M && getMemorySize(this) > 1024 * 1024 * 2 }

    /**
     * Wires the picker action, both filter lists and the scroll listener, hides the filter menu
     * until the first page arrives, then requests the header statistics.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The picked entry becomes colleague, which both loadOverview and requestPage read, so
        // header and list switch scope together.
        setPrimaryActionClickListener { v ->
            v.trackClick()
            EmployeePicker.launch(this, true) {
                // Only the first picked entry is used; the callback must deliver at least one,
                // since first() throws NoSuchElementException on an empty list.
                colleague = it.first()

                // 切换到下级员工
                showRefreshing()
                // Header statistics are not part of the paged request, so they are reloaded on
                // their own next to showRefreshing.
                loadOverview()
                // Picking the signed-in user gives the home title; anyone else gives "<name>的机器人";
                // a department entry is compared by its id in the same way.
                title = if (colleague?.id == User.getInstance().id) {
                    "机器人之家"
                } else {
                    "${colleague?.name}的机器人"
                }
            }
        }

        // 机器人筛选
        val view = createListView(listOf(RobotState.RobotDefault, RobotState.RobotCalling, RobotState.RobotIdle, RobotState.RobotOffline, RobotState.RobotDisable, RobotState.RobotDeviceWarning, RobotState.RobotSIMFailure), this) {
            // The menu closes on every pick, but a reload happens only when a different state was
            // chosen, so re-picking the current entry costs no request.
            mFilterMenu.close()
            if (state != it) {
                state = it
                showRefreshing()
            }
        }
        // 排序方式
        val view2 = createListView(listOf(SaleSort.CallDefault, SaleSort.RobotStateAsce, SaleSort.RobotStateDesc), this) {
            // Same rule as the state list: close always, reload only when the sort actually
            // changes.
            mFilterMenu.close()
            if (sort != it) {
                sort = it
                showRefreshing()
            }
        }

        // Titles and list views are paired by index, so the state list is the first tab and the
        // sort list the second.
        mFilterMenu.setMenus(listOf(getString(R.string.robot_state), getString(R.string.sort)), listOf(view, view2))

        // 停止滚动加载动画
        val staggeredGridLayoutManager = mRecyclerView.layoutManager as LinearLayoutManager
        // bind cancels card animations while the list moves; this listener is the place where they
        // are replayed.
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // 0 is RecyclerView.SCROLL_STATE_IDLE, so this runs once each time scrolling comes
                // to rest.
                if (0 == newState) {
                    val childStart = staggeredGridLayoutManager.findFirstVisibleItemPosition()
                    val childEnd = staggeredGridLayoutManager.findLastVisibleItemPosition()

                    // The range is inclusive and may include the header row; the type check below
                    // skips any holder that is not a robot card.
                    for (pos in childStart..childEnd) {
                        val childView = staggeredGridLayoutManager.findViewByPosition(pos)
                        val childViewHolder = this@RobotHomeActivity.mRecyclerView.getChildViewHolder(childView!!)

                        if (childViewHolder is RobotViewHolder) {
                            childViewHolder.playAnimations()
                        }
                    }
                }
            }
        })

        // Kept hidden until onDataLoaded shows it, so filters cannot be changed before any page
        // has arrived.
        mFilterMenu.setFilterMenuVisible(false)

        // 载入统计
        loadOverview()
    }

    /**
     * With no colleague picked, both ids are sent as null. Errors are ignored, and a null result
     * is skipped, so the header keeps whatever it showed before, possibly still the placeholder.
     */
    private fun loadOverview() {
        CrmApi.getInstance().getSalesStatistic(colleague?.employeeId, colleague?.departmentId, object : ResponseCallback<SalesRobotStatistic> {
            override fun onSuccess(data: SalesRobotStatistic?) {
                data?.let { mRobotOverview.bind(it) }
            }

            override fun onError(error: Int, reason: String?) {

            }
        })
    }

    override fun getHeaderView(): View {
        // 头部显示加载占位效果
        mFiftyShades.on(*arrayOf(mRobotOverview.view)).start()
        return mRobotOverview.view
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_robot_home
    }

    /**
     * One card view is inflated per holder; the holder then rebinds it through bind as rows are
     * recycled.
     */
    override fun createViewHolder(parent: ViewGroup): RobotViewHolder {
        return RobotViewHolder(parent)
    }

    /**
     * Page index comes from the base class; the filter fields are read at call time, so a change
     * followed by showRefreshing affects the next page request.
     */
    override fun requestPage(pageIndex: Int, callback: ResponseCallback<PagedList<IRobotDisplayable>>) {
        // A department entry sends its id as the fourth argument with null as the third; a person
        // entry does the reverse; with nothing picked both are null. For example, department id 12
        // gives listRobots(page, null, 12, ...).
        val colleagueId = colleague?.let{ if ( it.isDepartment) null else it.id }
        val currentUserId = colleague?.let{ if ( it.isDepartment) it.id else null }

        // state and sort are converted to request values here, not at the moment they are picked.
        CrmApi.getInstance().listRobots(pageIndex, colleagueId, currentUserId, state.getStateValue(), sort.getSortValue(), callback)
    }

    /**
     * Only non-refresh loads start the placeholder and hide the filter menu; refresh loads leave
     * both as they are.
     */
    override fun onPageStart(refresh: Boolean, position: Int) {
        if (!refresh) {
            mFiftyShades.start()
            mFilterMenu.setFilterMenuVisible(false)
        }
    }

    /**
     * The placeholder stops only for non-refresh loads, matching onPageStart, but the menu is
     * shown after every load, including one with null data.
     */
    override fun onDataLoaded(refresh: Boolean, data: PagedList<IRobotDisplayable>?) {
        if (!refresh) {
            mFiftyShades.stop()
        }
        mFilterMenu.setFilterMenuVisible(true)
    }

    /**转交部下*/
    private fun moveRobot(robot: IRobotDisplayable) {
        // Flow: pick a member, confirm in a dialog, then send addMember with the robot key and the
        // member's id, name and parentId as strings. getKey must return a String, or the cast
        // throws ClassCastException.
        EmployeePicker.launch(this) {
            val member = it.first()
            AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(R.string.prompt)
                    .setMessage(getString(R.string.transfer_robot_confirm_fmt, member.name))
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.confirm) { _, _ ->
                        showHUD()
                        CrmApi.getInstance().addMember(robot.getKey() as String, member.id.toString(), member.name,
                                member.parentId.toString(), object : RequestListener {
                            // On success the list is refreshed so the robot's new owner shows up;
                            // on error only the reason is shown and the list stays unchanged.
                            override fun onFinish() {
                                showMessage(getString(R.string.robot_transfer_result_fmt, member.name))
                                showRefreshing()
                            }

                            override fun onError(error: Int, reason: String?) {
                                showMessage(getString(R.string.robot_transfer_failure_fmt, reason))
                            }
                        })
                    }
                    .create()
                    .show()
        }
    }

    /**禁用机器人*/
    private fun disableRobot(robot: IRobotDisplayable) {
        // A confirm dialog guards stopRobot; cancelling does nothing. On success the robot's name
        // is shown and the list is refreshed.
        AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.prompt)
                .setMessage(R.string.disable_robot_confirm)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm) { _, _ ->
                    showHUD()
                    CrmApi.getInstance().stopRobot(robot.getKey() as String, object : RequestListener {
                        override fun onFinish() {
                            showMessage(getString(R.string.robot_disable_result_fmt, robot.name))
                            showRefreshing()
                        }

                        override fun onError(error: Int, reason: String?) {
                            showMessage(getString(R.string.disable_robot_failure_fmt, reason))
                        }
                    })
                }
                .create()
                .show()
    }

    /**启用机器人*/
    private fun enableRobot(robot: IRobotDisplayable) {
        // The confirm dialog leads into the String overload below, which performs the request and
        // the refresh.
        AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.prompt)
                .setMessage(R.string.enable_robot_confirm)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm) { _, _ ->
                    showHUD()
                    // Kotlin picks the String overload by parameter type, so this is not a
                    // recursive call; the key must be a String for the cast to work.
                    enableRobot(robot.getKey() as String)
                }
                .create()
                .show()
    }

    /**cut号*/
    private fun openInterCut(robot: IRobotDisplayable) {
        // Reached only from the action sheet, which offers this entry only when getSocketId2 is
        // non-empty.
        InterCutActivity.start(this, robot)
    }

    /**重启机器人*/
    private fun rebootRobot(robot: IRobotDisplayable) {
        // A reboot needs the socket id, not the robot identity, so confirming first fetches the
        // robot detail and only then restarts by that socket id.
        AlertDialog.Builder(mContext)
                .setCancelable(false)
                .setTitle(R.string.prompt)
                .setMessage(R.string.rebot_robot_confirm)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm) { _, _ ->
                    // 首先通过api获取机器人的一些参数
                    fetchRobotDetail(robot.getIdentity()) {
                        // it is the socket id returned by fetchRobotDetail; the String overload of
                        // rebootRobot sends it to restartSocket.
                        rebootRobot(it)
                    }
                }
                .create()
                .show()
    }

    /**启用机器人*/
    private fun enableRobot(robotId: String) {
        // Sends removeMember with the robot id. Success shows a message and refreshes; failure
        // goes through showErrorHud rather than showMessage.
        CrmApi.getInstance().removeMember(robotId, object : RequestListener {
            override fun onFinish() {
                showMessage(getString(R.string.robot_enable_success))
                showRefreshing()
            }

            override fun onError(error: Int, reason: String?) {
                showErrorHud(getString(R.string.robot_enable_failure_fmt, reason))
            }
        })
    }

    /**
     * The callback runs only when the detail arrives with a non-null socketId. Null data or a
     * missing socket id shows a message, a request error shows the reason and code, and in both
     * cases the callback is never called.
     */
    private fun fetchRobotDetail(id: String, callback: (String) -> Unit) {
        val crmApi = CrmApi.getInstance()
        crmApi.getRobotDetail(id, object : ResponseCallback<RobotDetail> {
            override fun onSuccess(data: RobotDetail?) {
                val socketId = data?.socketId
                if (socketId != null) {
                    callback(socketId)
                } else {
                    showMessage("获取机器人错误！")
                }
            }

            override fun onError(error: Int, reason: String?) {
                showMessage("获取机器人信息失败：$reason($error)")
            }
        })
    }

    private fun rebootRobot(id: String) {
        // Restarts by socket id. Success refreshes the list; failure uses showErrorHud, like the
        // enable path.
        CrmApi.getInstance().restartSocket(id, object : RequestListener {
            override fun onFinish() {
                showMessage(getString(R.string.reboot_robot_success))
                showRefreshing()
            }

            override fun onError(error: Int, reason: String?) {
                showErrorHud(getString(R.string.reboot_robot_failure_fmt, reason))
            }
        })
    }

    /**
     * Builds a bottom sheet whose title is coloured by robot state, and whose entries depend on
     * the state and on whether a second socket id exists.
     */
    private fun showOperateSheet(robot: IRobotDisplayable) {
        // android中设置字体的颜色
        val labelcolors = mapOf(
                RobotState.RobotDisable to getString(R.string.robot_red),
                RobotState.RobotDeviceWarning to getString(R.string.robot_yellow),
                RobotState.RobotSIMFailure to getString(R.string.robot_yellow),
                RobotState.RobotOffline to getString(R.string.robot_gray),
                RobotState.RobotCalling to getString(R.string.robot_green),
                RobotState.RobotIdle to getString(R.string.robot_blue)
        )
        // The colour string goes into an HTML format resource; states without an entry, such as
        // RobotDefault, fall back to "#333333".
        val spanned = Html.fromHtml(getString(R.string.robot_action_fmt,
                labelcolors[robot.state] ?: "#333333",
                robot.name))

        val bottomSheet = BottomSheet.Builder(this).title(spanned).titleTextSize(12f).gravity(Gravity.CENTER)

        // Disabled robots offer move and enable; warning, SIM failure, calling and idle offer
        // move, disable, insert and reboot; every other state, including Offline, offers only move
        // and disable.
        val list = when (robot.state) {
            RobotState.RobotDisable ->
                mutableListOf(RobotOperate.ActionMove, RobotOperate.ActionEnable)
            RobotState.RobotDeviceWarning, RobotState.RobotSIMFailure, RobotState.RobotCalling, RobotState.RobotIdle ->
                mutableListOf(RobotOperate.ActionMove, RobotOperate.ActionDisable, RobotOperate.ActionInsert, RobotOperate.ActionReboot)
            else ->
                mutableListOf(RobotOperate.ActionMove, RobotOperate.ActionDisable)
        }

        // Insert requires a second socket id; removing it from a list that never held it, such as
        // the disabled one, changes nothing.
        if (TextUtils.isEmpty(robot.getSocketId2())) {
            list.remove(RobotOperate.ActionInsert)
        }

        // Each entry's id is its index in list, so the listener's which maps straight back to an
        // action. For example, an idle robot with no second socket id has [Move, Disable, Reboot],
        // and which = 2 reboots it.
        list.forEachIndexed { index, it ->
            bottomSheet.sheet(index, Html.fromHtml(getString(R.string.confirm_dialog, it.label)), Gravity.CENTER)
        }

        // The cancel entry uses id -1, which the listener skips, so it only dismisses the sheet.
        bottomSheet.divider().sheet(-1, Html.fromHtml(getString(R.string.cancel_dialog)), Gravity.CENTER)
                .listener(DialogInterface.OnClickListener { _, which ->
                    if (which != -1) {
                        // list is a local captured by the listener; it keeps the entries shown for
                        // this sheet even if the robot's state changes later.
                        when (list[which]) {
                            RobotOperate.ActionMove -> moveRobot(robot)
                            RobotOperate.ActionDisable -> disableRobot(robot)
                            RobotOperate.ActionEnable -> enableRobot(robot)
                            RobotOperate.ActionInsert -> openInterCut(robot)
                            RobotOperate.ActionReboot -> rebootRobot(robot)
                            else -> {}
                        }
                    }
                }).build().show()
    }

    /**头部展示*/
    private inner class RobotOverviewHolder(val view: View) {
        /**
         * Six header counters, looked up once when the holder is built; bind fills them.
         */
        private val summaryView: NumberAnimTextView = view.findViewById(R.id.summaryNumberAnimTextView)
        private val onlineView: NumberAnimTextView = view.findViewById(R.id.onlineNumberAnimTextView)
        private val busyIdleView: NumberAnimTextView = view.findViewById(R.id.busyIdleNumberAnimTextView)
        private val deviceView: NumberAnimTextView = view.findViewById(R.id.deviceNumberAnimTextView)
        private val simView: NumberAnimTextView = view.findViewById(R.id.simNumberAnimTextView)
        private val disableView: NumberAnimTextView = view.findViewById(R.id.disableNumberAnimTextView)

        /**
         * Sets the shared animation duration on all six views before their text, so each bind uses
         * the Activity's duration value.
         */
        fun bind(data: IRobotOverviewDisplayable) {
            listOf(summaryView, onlineView, busyIdleView, deviceView, simView, disableView)
                    .forEach { it.setDuration(duration) }

            summaryView.setText(data.total.toString())
            onlineView.setText(data.online.toString())
            // Busy and idle counts share one view through a two-argument format string.
            busyIdleView.setText(getString(R.string.robot_overview_count_fmt, data.busy, data.idle))
            deviceView.setText(data.offline.toString())
            simView.setText(data.taskCount.toString())
            disableView.setText(data.errorCount.toString())
        }
    }

    /**
     * Card views are found lazily on first access in bind and then reused while the holder is
     * recycled.
     */
    inner class RobotViewHolder(parent: ViewGroup) : ReloadViewHolder<IRobotDisplayable>(layoutInflater.inflate(R.layout.item_robot_card, parent, false)) {
        private val iHeadView: IconicsTextView by lazy { itemView.findViewById(R.id.robot_card_head_icon) }
        private val iNameView: TextView by lazy { itemView.findViewById(R.id.robot_card_name) }
        private val iSubtitleView: TextView by lazy { itemView.findViewById(R.id.robot_card_owner_department) }
        private val iStateView: SuperTextView by lazy { itemView.findViewById(R.id.robot_card_enterprise_state) }

        private val iIntentionView: NumberAnimTextView by lazy { itemView.findViewById(R.id.robot_card_intention) }
        private val iCalledView: NumberAnimTextView by lazy { itemView.findViewById(R.id.robot_card_called) }
        private val iActiveView: NumberAnimTextView by lazy { itemView.findViewById(R.id.robot_card_active_count) }
        private val iActiveRateView: NumberAnimTextView by lazy { itemView.findViewById(R.id.robot_card_active_rate) }
        private val iDurationView: NumberAnimTextView by lazy { itemView.findViewById(R.id.robot_card_duration) }
        private val iAverageView: NumberAnimTextView by lazy { itemView.findViewById(R.id.robot_card_average_duration) }
        private val iBilledView: NumberAnimTextView by lazy { itemView.findViewById(R.id.robot_card_billed_duration) }
        private val iThresholdDurationView: NumberAnimTextView by lazy { itemView.findViewById(R.id.robot_card_remain_threshold_duration) }
        private val iLastPulledView: AppCompatTextView by lazy { itemView.findViewById(R.id.robot_card_last_pull) }
        private val iLastCompletedView: AppCompatTextView by lazy { itemView.findViewById(R.id.robot_card_last_completed) }
        private val iLastActiveView: AppCompatTextView by lazy { itemView.findViewById(R.id.robot_card_last_active) }
        private val iBalanceView: NumberAnimTextView by lazy { itemView.findViewById(R.id.robot_card_balance) }
        private val iRemainDurationView: NumberAnimTextView by lazy { itemView.findViewById(R.id.robot_card_remain_duration) }
        private val iRobotTaskView: TextView by lazy { itemView.findViewById(R.id.robot_card_task) }
        private val iMoreButton: StateButton by lazy { itemView.findViewById(R.id.robot_card_more_button) }

        /**
         * Holds only the ten numeric card views; the duration is set once when the array is first
         * built, and both bind and playAnimations go through this array.
         */
        private val animateViews: Array<NumberAnimTextView> by lazy {
            arrayOf(iIntentionView, iCalledView, iActiveView, iActiveRateView, iDurationView, iAverageView, iBilledView, iThresholdDurationView, iBalanceView, iRemainDurationView)
                    .also { it.forEach { it.setDuration(duration) } }
        }

        /**
         * Everything is set on every bind, including the click listener, so a recycled holder
         * shows no leftovers from its previous robot.
         */
        override fun bind(data: IRobotDisplayable, position: Int) {
            // Stroke, state text and task text share the state colour, falling back to
            // defaultColor for states missing from mainColors.
            iStateView.setStrokeColor(mainColors[data.state] ?: defaultColor)
            iStateView.setText(data.state.value)
            iStateView.setTextColor(mainColors[data.state] ?: defaultColor)

            iHeadView.setBackgroundResource(mainBackgrounds[data.state] ?: defaultBackground)

            iRobotTaskView.setTextColor(mainColors[data.state] ?: defaultColor)
            // Priority: the state description if the state is mapped, else the task name, else
            // "--". An idle robot shows the no-task text even when it has a task name; a calling
            // robot with a null task name shows "--".
            iRobotTaskView.text = descIds[data.state]?.let{ getString(it) } ?: data.getTaskName() ?: "--"

            iNameView.setText(data.name)

            // The owner is looked up in the cached department tree; a robot whose owner is found
            // with departments shows e.g. "A,B C" for departments A and B and colleague C.
            val colleague = mStructure?.findColleague(data.getOwnerId())
            val parents = colleague?.departments
            if (colleague != null && parents != null) {
                iSubtitleView.setText(TimeUtils.joinToString(parents.map{it.name}, ",") + " " + colleague.name)
            } else {
                // Used when the tree is null, the owner is not found, or the owner has no
                // department list.
                iSubtitleView.setText("公司成员")
            }

            // Without animation the ten values are set as plain text; otherwise the same values,
            // in the same view order, go to setNumberString.
            if (!enableAnimation) {
                iIntentionView.setText(data.getTodayTotal().toString())
                iCalledView.setText(data.getTodayUsed().toString())
                iActiveView.setText(data.getTodayCalls().toString())
                iActiveRateView.setText(data.getUsagePercent().toString())
                iDurationView.setText(data.getUsedCount().toString())
                iAverageView.setText(data.getSuccessRate().toString())
                iBilledView.setText(data.getTodayValue().toString())
                iThresholdDurationView.setText(data.getTotal().toString())

                iBalanceView.setText(data.getMoney().toString())
                iRemainDurationView.setText(data.getRemainMin().toString())
            } else {
                iIntentionView.setNumberString(data.getTodayTotal().toString())
                iCalledView.setNumberString(data.getTodayUsed().toString())
                iActiveView.setNumberString(data.getTodayCalls().toString())
                iActiveRateView.setNumberString(data.getUsagePercent().toString())
                iDurationView.setNumberString(data.getUsedCount().toString())
                iAverageView.setNumberString(data.getSuccessRate().toString())
                iBilledView.setNumberString(data.getTodayValue().toString())
                iThresholdDurationView.setNumberString(data.getTotal().toString())

                iBalanceView.setNumberString(data.getMoney().toString())
                iRemainDurationView.setNumberString(data.getRemainMin().toString())
            }

            // All three timestamps go through formatSmartDate, whatever animation setting is in
            // effect.
            iLastPulledView.text = TimeUtils.formatSmartDate(data.getLastFetchTime())
            iLastCompletedView.text = TimeUtils.formatSmartDate(data.getLastCompleteTime())
            iLastActiveView.text = TimeUtils.formatSmartDate(data.getLastCallTimeMillis())

            // While the list is still moving, any animation on a freshly bound card is cancelled;
            // the scroll listener replays them once scrolling is idle.
            animateViews.forEach {
                if (mRecyclerView.scrollState != RecyclerView.SCROLL_STATE_IDLE) {
                    it.cancelAnimation()
                }
            }

            // A balance below 10 is shown in red, otherwise in dark gray; for example, 9 is red
            // and 10 is gray. Both branches set a colour, so recycled cards never keep the
            // previous one.
            if (data.getMoney() < 10) {
                iBalanceView.setTextColor(ContextCompat.getColor(mContext, R.color.colorCrayonRed))
            } else {
                iBalanceView.setTextColor(ContextCompat.getColor(mContext, R.color.colorGray33))
            }

            // Replaced on every bind so the sheet always acts on the robot this holder currently
            // shows.
            iMoreButton.setOnClickListener {
                it.trackClick()
                showOperateSheet(data)
            }
        }

        /**
         * Called from the scroll listener for each visible card once scrolling stops.
         */
        fun playAnimations() {
            animateViews.forEach {
                it.playAnimation()
            }
        }
    }
}
