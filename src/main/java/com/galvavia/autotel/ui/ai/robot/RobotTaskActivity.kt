/*
 * Shows a paged list of robot call tasks with three filter menus: speech template, task state and
 * team member. Picking a colleague in the title reloads the templates and rescopes the list to
 * that colleague. Each selection handler stores its choice in a field and calls showRefreshing;
 * requestPage reads all those fields whenever a page is fetched. mSpeechTemplates is refilled by
 * every template load and is also read by the row holder, which uses it to turn a task's template
 * id into a name. Rows running or waiting to start offer a bottom sheet to stop or start the task
 * through CrmApi.
 */
package com.galvavia.autotel.ui.ai.robot

import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import android.widget.ViewSwitcher
import com.cocosw.bottomsheet.BottomSheet
import com.galvavia.autotel.R
import com.galvavia.autotel.base.trackClick
import com.galvavia.autotel.base.FilterMenuActivity
import com.galvavia.autotel.base.ReloadViewHolder
import com.galvavia.autotel.pub.DepartmentLoader
import com.galvavia.autotel.pub.FilterViews
import com.galvavia.autotel.ui.EmployeePicker
import com.galvavia.display.IRobotTaskDisplayable
import com.galvavia.filter.FilterAdapter
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.RequestListener
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.libbadge.MaterialBadgeTextView
import com.galvavia.model.User
import com.galvavia.model.manager.Colleague
import com.galvavia.model.manager.Department
import com.galvavia.model.manager.Member
import com.galvavia.model.paging.PagedList
import com.galvavia.model.salescat.SpeechTemplate
import com.galvavia.model.salescat.TaskState
import com.galvavia.support.SupportHelper.AppSettings
import com.galvavia.widget.NumberAnimTextView
import com.galvavia.widget.StateButton
import com.mikepenz.iconics.view.IconicsTextView
import java.util.ArrayList

/**
 * The paging, filter menu and item-click plumbing come from FilterMenuActivity; this class
 * supplies the row holder, layout, filter views and page request.
 */
class RobotTaskActivity : FilterMenuActivity<IRobotTaskDisplayable, RobotTaskActivity.RobotTaskViewHolder>() {

    /**
     * This list instance is cleared and refilled on each template load and then handed to the
     * callbacks. Because they prepend DEFAULT to it in place, it also holds that entry afterwards.
     */
    private val mSpeechTemplates by lazy { ArrayList<SpeechTemplate>() }
    private var selectedSpeech: SpeechTemplate? = null
    private var selectedState: TaskState? = null
    private var selectedMember: Member? = null
    private var selectedColleague: Colleague? = null
    /**
     * Stays null until the first template load succeeds, so updateMemberSelected must tolerate it
     * being null.
     */
    private var filterAdapter: FilterAdapter<SpeechTemplate>? = null

    override fun createViewHolder(parent: ViewGroup): RobotTaskViewHolder = RobotTaskViewHolder(layoutInflater.inflate(R.layout.item_robot_task, parent, false))

    override fun getLayoutId(): Int = R.layout.activity_robot_task

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // it.first() assumes the picker returns at least one colleague. The title uses the bare
        // label when the pick is the logged-in user, and the colleague's name plus the label
        // otherwise.
        findViewById<View>(R.id.title_content_view).setOnClickListener { v ->
            v.trackClick()
            EmployeePicker.launch(this, true) {
                val colleague = it.first()
                selectedColleague = colleague
                updateMemberSelected(colleague)
                title = if (colleague.id == User.getInstance().id) "自销猫" else colleague.name + "的自销猫"
            }
        }
        val speechFilterView = createSpeechTemplateView {
            selectedSpeech = it
            showRefreshing()
        }
        // A state whose code is -1 stands for "all states" and clears the filter, so requestPage
        // sends no state code.
        val stateFilterView = FilterViews.createFilterView(TaskState.values(), this) {
            mFilterMenu.close()
            selectedState = if (it.code == -1) null else it
            showRefreshing()
        }
        val followerFilterView = createStructureFilterView {
            mFilterMenu.close()
            selectedMember = it
            showRefreshing()
        }
        // The three label strings pair by position with the three views, so both lists must keep
        // the same order and length.
        mFilterMenu.setMenus(listOf("场景名称", "状态", "主谈单手"), listOf(speechFilterView, stateFilterView, followerFilterView))
        setOnItemClickAction { _, item ->
            RobotTaskDetailActivity.start(this@RobotTaskActivity, item)
        }
    }

    private fun createSpeechTemplateView(onSelected: (SpeechTemplate) -> Unit): View {
        // The ListView is returned empty right away, and its adapter is attached only after the
        // asynchronous template load succeeds.
        val speechTemplateView = ListView(this)
        speechTemplateView.dividerHeight = resources.getDimensionPixelOffset(R.dimen.item_divider_height)
        speechTemplateView.divider = ContextCompat.getDrawable(this, R.drawable.list_divider_line)
        loadSpeechTemplates(null) {
            // Prepend the default entry
            (it as ArrayList<SpeechTemplate>).add(0, SpeechTemplate.DEFAULT)
            FilterAdapter<SpeechTemplate>(this@RobotTaskActivity, it).apply {
                speechTemplateView.adapter = this
                filterAdapter = this
                // The listener is set inside apply, so `this` is the adapter. getItem(position)
                // therefore indexes the list that includes the prepended DEFAULT at position 0.
                speechTemplateView.setOnItemClickListener { _, _, position, _ ->
                    this.selectPosition(position)
                    mFilterMenu.close()
                    onSelected.invoke(this.getItem(position))
                }
            }
        }
        return speechTemplateView
    }

    private fun createStructureFilterView(onSelected: (Member) -> Unit): View {
        val employeeView = ListView(this@RobotTaskActivity)
        employeeView.dividerHeight = resources.getDimensionPixelOffset(R.dimen.item_divider_height)
        employeeView.divider = ContextCompat.getDrawable(this, R.drawable.list_divider_line)
        // Local helper so that the cached department and the freshly loaded one bind the list the
        // same way.
        fun show(department: Department) {
            FilterAdapter<Member>(this, department.colleagues).apply {
                employeeView.adapter = this
                employeeView.setOnItemClickListener { _, _, position, _ ->
                    this.selectPosition(position)
                    mFilterMenu.close()
                    onSelected.invoke(this.getItem(position))
                }
            }
        }
        // A cached department is used directly. Otherwise it is fetched, and the view stays empty
        // with an error snack if nothing comes back.
        val department = AppSettings.department
        if (department == null) {
            DepartmentLoader(this).loadDepartment {
                if (it != null) show(it) else snackError("获取团队成员失败！")
            }
        } else show(department)
        return employeeView
    }

    override fun requestPage(page: Int, callback: ResponseCallback<PagedList<IRobotTaskDisplayable>>) {
        // Every filter is passed as a nullable value. An unset speech, state, member or colleague
        // sends null rather than a default id.
        CrmApi.getInstance().listRobotTasks(page, selectedSpeech?.id, selectedState?.code, selectedMember?.id, selectedColleague?.employeeId, selectedColleague?.departmentId, callback)
    }

    /**
     * Shows the HUD for the whole request, and hides it on both success and error.
     */
    private fun loadSpeechTemplates(colleague: Colleague?, onResult: (List<SpeechTemplate>) -> Unit) {
        showHUD()
        CrmApi.getInstance().getSpeechTemplates(colleague?.employeeId, colleague?.departmentId, object : ResponseCallback<List<SpeechTemplate>> {

            override fun onError(code: Int, message: String?) {
                dismissHud()
                // The retry action calls this method again with the same colleague and callback,
                // so a retried load still reaches the caller that first asked.
                snackAction("获取话术模板失败：$message", actionText = "重试", duration = 8000) {
                    loadSpeechTemplates(colleague, onResult)
                }
            }

            override fun onSuccess(result: List<SpeechTemplate>) {
                // Clearing before adding keeps the shared list to exactly the latest server
                // result. It is then passed on by reference, not copied here.
                mSpeechTemplates.clear()
                mSpeechTemplates.addAll(result)
                dismissHud()
                onResult.invoke(mSpeechTemplates)
            }
        })
    }

    private fun updateMemberSelected(colleague: Colleague) {
        loadSpeechTemplates(colleague) {
            // filterAdapter is still null if the initial template load has not finished. In that
            // case only the task list is refreshed. The list passed here is the freshly reloaded
            // mSpeechTemplates, with the default entry prepended.
            (it as ArrayList<SpeechTemplate>).add(0, SpeechTemplate.DEFAULT)
            // Resets the template filter so the next page is not filtered by a template that may
            // not belong to the newly picked colleague.
            selectedSpeech = null
            filterAdapter?.setItems(it)
            showRefreshing()
        }
    }

    /**
     * An inner class so bind can read mSpeechTemplates and call showActionDialog on the activity.
     */
    inner class RobotTaskViewHolder(itemView: View) : ReloadViewHolder<IRobotTaskDisplayable>(itemView) {

        private val taskIcon: IconicsTextView = itemView.findViewById(R.id.item_robot_task_icon)
        private val iTaskName: TextView = itemView.findViewById(R.id.item_robot_task_title)
        private val iViewSwitcher: ViewSwitcher = itemView.findViewById(R.id.item_robot_state_switcher)
        private val iBadgeView: MaterialBadgeTextView = itemView.findViewById(R.id.item_robot_state_badge)
        private val taskProgress: NumberAnimTextView = itemView.findViewById(R.id.item_robot_task_progress)
        private val iSceneView: TextView = itemView.findViewById(R.id.item_robot_task_template)
        private val iTaskPool: TextView = itemView.findViewById(R.id.item_robot_task_pool)
        private val iStateView: TextView = itemView.findViewById(R.id.item_robot_task_state)
        private val iRobotAmount: TextView = itemView.findViewById(R.id.item_robot_task_robot_amount)
        private val iMoreButton: StateButton = itemView.findViewById(R.id.item_robot_task_more_action)

        /**
         * Maps each task state to its label colour. States missing from the map fall back to gray
         * in bind.
         */
        private val taskStateColors: Map<TaskState, Int> = mapOf(
            TaskState.TaskNotStarted to ContextCompat.getColor(mContext, R.color.robotTaskGray),
            TaskState.TasRunning to ContextCompat.getColor(mContext, R.color.robotTaskYellow),
            TaskState.TaskFinished to ContextCompat.getColor(mContext, R.color.robotTaskGreen),
            TaskState.TaskStopped to ContextCompat.getColor(mContext, R.color.robotTaskRed)
        )

        /**
         * Background drawable per state for the task icon, with the same gray fallback.
         */
        private val taskStateBackground: Map<TaskState, Int> = mapOf(
            TaskState.TaskNotStarted to R.drawable.background_robot_task_gray,
            TaskState.TasRunning to R.drawable.background_robot_task_yellow,
            TaskState.TaskFinished to R.drawable.background_robot_task_green,
            TaskState.TaskStopped to R.drawable.background_robot_task_red
        )
        private val defaultGrayBackgroundDrawable = R.drawable.background_robot_task_gray

        private val defaultProgressColor = ContextCompat.getColor(mContext, R.color.robotTaskGray)

        override fun bind(data: IRobotTaskDisplayable, position: Int) {
            taskIcon.setBackgroundResource(taskStateBackground[data.state] ?: defaultGrayBackgroundDrawable)
            iStateView.text = data.state.label
            iStateView.setTextColor(taskStateColors[data.state] ?: defaultProgressColor)

            iTaskName.text = data.name
            iTaskPool.text = data.total.toString()
            iRobotAmount.text = data.skipped.toString()
            // ViewSwitcher child 0 shows a badge with the failure count, and child 1 shows
            // completion progress. Each branch sets displayedChild because holders are reused
            // across rows.
            if (data.failed > 0) {
                iViewSwitcher.displayedChild = 0
                iBadgeView.text = data.failed.toString()
            } else {
                iViewSwitcher.displayedChild = 1
                // Percentage of done over total, guarded against a zero total. For example, done 3
                // and total 8 gives 37.5, shown as "37" after toInt truncates.
                val progress = if (data.total == 0) 0f else (data.done.toFloat() / data.total) * 100
                taskProgress.setDuration(1000)
                taskProgress.setNumberString(progress.toInt().toString())
            }
            // The name is looked up by matching data.pending against template ids. If the
            // templates are not loaded yet, or none match, "--" is shown.
            val template = mSpeechTemplates.firstOrNull { data.pending == it.id }
            iSceneView.text = template?.name ?: "--"
            // Only not-started or stopped tasks with a non-empty pool can be started, and only
            // running tasks can be stopped. Every branch sets visibility so a reused row never
            // keeps a stale button.
            when (data.state) {
                TaskState.TaskNotStarted, TaskState.TaskStopped -> {
                    if (data.total > 0) {
                        iMoreButton.visibility = View.VISIBLE
                        iMoreButton.setOnClickListener {
                            showActionDialog(false, data)
                        }
                    } else iMoreButton.visibility = View.GONE
                }
                TaskState.TasRunning -> {
                    iMoreButton.visibility = View.VISIBLE
                    iMoreButton.setOnClickListener { showActionDialog(true, data) }
                }
                else -> iMoreButton.visibility = View.GONE
            }
        }
    }

    private fun showActionDialog(isRunning: Boolean, task: IRobotTaskDisplayable) {
        val builder = BottomSheet.Builder(this)
            .title("操作任务")
            .titleTextSize(13f)
        // Sheet ids encode the action: 0 stops, 1 starts, and -1 (cancel) falls through the when
        // below without any effect.
        if (isRunning) {
            builder.sheet(0, "停止任务", android.view.Gravity.CENTER)
        } else {
            builder.sheet(1, "启动任务", android.view.Gravity.CENTER)
        }
        builder.divider()
        builder.sheet(-1, Html.fromHtml(getString(R.string.cancel_dialog)), android.view.Gravity.CENTER)
        builder.listener(DialogInterface.OnClickListener { _, i ->
            when (i) {
                0 -> stopTask(task)
                1 -> startTask(task)
            }
        }).build().show()
    }

    private fun startTask(task: IRobotTaskDisplayable) {
        // task.key must be a String, otherwise the cast throws. On success the message is shown
        // and the list is refreshed so the row's new state appears.
        CrmApi.getInstance().startTask(task.key as String, object : RequestListener {
            override fun onFinish() {
                snackSuccess("任务启动成功")
                showRefreshing()
            }

            override fun onError(code: Int, message: String?) = snackError("启动任务失败：$message")
        })
    }

    private fun stopTask(task: IRobotTaskDisplayable) {
        // Same contract as startTask: a String key, and a refresh on success so the row leaves the
        // running state.
        CrmApi.getInstance().stopTask(task.key as String, object : RequestListener {
            override fun onFinish() {
                showMessage("任务已停止")
                showRefreshing()
            }

            override fun onError(code: Int, message: String?) = snackError("停止任务操作失败：$message")
        })
    }
}
