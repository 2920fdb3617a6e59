/*
 * Shows an organization tree as stacked FragmentEmployee screens and collects the colleagues the
 * user picks, handing them to a callback registered by launch. launch stores that callback in a
 * shared static listener and starts the activity with the "ms" limit and "cd" flag. onCreate reads
 * both values, and each department screen receives them. Fragments report taps through
 * selectColleague, deselectColleague and isSelected, which keep the in-memory selectedMembers
 * list. With a limit of 1 the first pick is delivered at once and the activity finishes shortly
 * after; otherwise the done button delivers the list.
 */
package com.galvavia.autotel.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.Toast
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.autotel.ui.fragment.FragmentEmployee
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.manager.Colleague
import com.galvavia.model.manager.Department
import com.galvavia.support.SupportHelper
import com.zzwx.log.Logger
import org.simple.eventbus.EventBus
import android.app.Activity

/**
 * Single- or multi-pick an employee.
 */
class EmployeePicker : AtcBaseActivity() {
    // supported operations
    private var maxSelect = 1
    /**
     * Read from the "cd" extra and only forwarded to each FragmentEmployee; this activity does not
     * otherwise use it.
     */
    private var checkMode = false

    /**
     * Controls whether onDestroy clears the shared static listener.
     */
    private var clearListenerOnDestroy = true

    // select items
    private val selectedMembers = ArrayList<Colleague>()

    /**
     * Receives the activity's own selectedMembers list, not a separate list.
     */
    interface SelectionListener {
        fun onMembersSelected(members: List<Colleague>)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_employee)
        setSwipeBackEnabled(false)

        // init parameters
        maxSelect = intent.getIntExtra("ms", 1)
        // launch maps any limit below 1 to -1, so -1 means unlimited and 1 means single pick; for
        // example launch(maxSelect = 0) arrives here as -1.
        checkMode = intent.getBooleanExtra("cd", false)
        setTitle("组织架构")

        // Only multi-pick modes get a done button with a counter, and the nav bar stays hidden
        // until something is selected; single pick needs no button because the first tap delivers.
        if (maxSelect > 1 || maxSelect < 0) {
            setPrimaryActionTextWithSize("完成(0)", 15f)
            setNavBarVisible(false)
            setPrimaryActionClickListener { deliverResultAndFinish() }
        }

        // Back first pops a department screen off the fragment back stack and only closes the
        // picker from the root.
        setBackAction {
            if (supportFragmentManager.backStackEntryCount > 0) {
                supportFragmentManager.popBackStack()
            } else {
                finish()
            }
        }
        // openDepartment names each back stack entry after its department, so the title follows
        // the deepest opened department; the root is not on the back stack and gets the fixed
        // title.
        supportFragmentManager.addOnBackStackChangedListener { // pop 或 push 时 会触发
            val title = if (supportFragmentManager.backStackEntryCount > 0) {
                supportFragmentManager.getBackStackEntryAt(supportFragmentManager.backStackEntryCount - 1).name
            } else {
                "组织架构"
            }
            setTitle(title)
        }

        // Query department
        val setupDepartment = SupportHelper.AppSettings.department
        // With a cached department the tree is shown at once and refreshed in the background;
        // errors from that refresh are ignored, so the cached tree stays.
        if (setupDepartment != null) {
            showRootFragment(setupDepartment)
            // 刷新数据
            CrmApi.getInstance().getDepartments(object :
                ResponseCallback<Department?> {
                override fun onSuccess(t: Department?) {
                    if (t != null && !isFinishing) {
                        updateRootFragment(t)
                    }
                }

                override fun onError(errorCode: Int, message: String?) {}
            })
        } else {
            // Without a cache the user waits behind a loading hud, and an error leaves only the
            // error message with no tree.
            showLoadingHud()
            CrmApi.getInstance().getDepartments(object : ResponseCallback<Department?> {
                override fun onSuccess(t: Department?) {
                    hideProgressHud()
                    if (t != null && !isFinishing) {
                        showRootFragment(t)
                    }
                }

                override fun onError(errorCode: Int, message: String?) {
                    showErrorHud(message)
                }
            })
        }
    }

    /**
     * Tagged "root" and not added to the back stack, so updateRootFragment can find it and back
     * from it closes the activity.
     */
    private fun showRootFragment(department: Department) {
        val fragmentEmployees = FragmentEmployee()
        val data = Bundle()
        data.putInt("ms", maxSelect)
        data.putBoolean("cd", checkMode)
        data.putParcelable("d", department)
        fragmentEmployees.arguments = data
        supportFragmentManager.beginTransaction()
            .replace(R.id.relation_view, fragmentEmployees, "root")
            .commit()
    }

    /**
     * Updates the existing root in place instead of replacing it, keeping any opened sub-screens;
     * if the tagged fragment is missing or not a FragmentEmployee, nothing happens.
     */
    private fun updateRootFragment(department: Department) {
        val fragmentEmployees = supportFragmentManager.findFragmentByTag("root")
        if (fragmentEmployees is FragmentEmployee) {
            fragmentEmployees.setDepartment(department)
        }
    }

    /**
     * Pushes a new screen for a sub-department with the same mode and limit, with slide animations
     * on enter and on pop.
     */
    fun openDepartment(department: Department) {
        val fragmentEmployees = FragmentEmployee()
        val data = Bundle()
        data.putBoolean("cd", checkMode)
        data.putInt("ms", maxSelect)
        data.putParcelable("d", department)
        fragmentEmployees.arguments = data
        supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(R.anim.slide_in_right, 0, 0, R.anim.slide_out_right)
            .addToBackStack(department.name)
            .replace(R.id.relation_view, fragmentEmployees)
            .commit()
    }

    /**
     * An empty selection does nothing, so the done button never delivers an empty list.
     */
    private fun deliverResultAndFinish() {
        if (selectedMembers.size > 0) {
            selectionListener?.onMembersSelected(selectedMembers)
            mainHandler.postDelayed({ finish() }, 150)
        }
    }

    /**
     * Called when item is actioning selected.
     *
     * Will finish activity after calback if select mode is single.
     *
     * @param colleague colleague just actioned.
     * @return true if result accepted and member added to pending selects.
     */
    fun selectColleague(colleague: Colleague): Boolean {
        // In single mode the colleague is delivered at once and the method still returns false.
        if (maxSelect == 1) {
            // select single
            // send event immediately and finish
            selectedMembers.add(colleague)
            Logger.debug("add in aciton select: ${selectedMembers.size}")
            selectionListener?.onMembersSelected(selectedMembers)
            mainHandler.postDelayed({ finish() }, 150)
        } else if (maxSelect < 0) {
            // select multiple unlimited.
            selectedMembers.add(colleague)
            refreshSelection()
            return true
        } else if (selectedMembers.size < maxSelect) {
            selectedMembers.add(colleague)
            refreshSelection()
            return true
        } else {
            Toast.makeText(this, "最多能选${maxSelect}个", Toast.LENGTH_SHORT).show()
        }
        return false
    }

    /// 查询是否选中
    fun isSelected(colleague: Colleague): Boolean {
        // Matches by id rather than by object identity, so a Colleague object from another screen
        // with the same id counts as selected.
        return selectedMembers.firstOrNull { it.id == colleague.id } != null
    }

    /**
     * Called when a item selected before deselected.
     *
     * @param colleague colleague just deselected.
     */
    fun deselectColleague(colleague: Colleague) {
        // Removes only the first entry with a matching id; the break also stops iteration right
        // after the list is modified.
        for (c in selectedMembers) {
            if (colleague.id == c.id) {
                selectedMembers.remove(c)
                break
            }
        }
        refreshSelection()
    }

    /**
     * Refresh selection ui state.
     */
    private fun refreshSelection() {
        setPrimaryActionText("完成(${selectedMembers.size})")
        setNavBarVisible(selectedMembers.size > 0)
        // Posts an empty payload tagged "event_update_select" on the default EventBus so
        // subscribers can redraw their check states.
        EventBus.getDefault().post("", "event_update_select")
    }

    override fun finish() {
        super.finish()
        // Slides out toward the bottom, the reverse of the slide-in that launch applies.
        overridePendingTransition(0, R.anim.slide_bottom_out)
    }

    override fun onDestroy() {
        // remove listener
        if (clearListenerOnDestroy && isFinishing) {
            selectionListener = null
        }
        super.onDestroy()
    }

    companion object {

        /**
         * Static so launch can set it before the activity exists; it holds one callback at a time,
         * and each launch replaces it.
         */
        private var selectionListener: SelectionListener? = null
        /**
         * Handler() takes the looper of the thread that first touches the companion and is used
         * only for the delayed finish.
         */
        private val mainHandler = Handler()

        /**
         * Opens the picker; the selected members are passed to [action].
         *
         * @param parentActivity activity that starts the picker.
         * @param pickMode       flag passed to the picker as "cd".
         * @param maxSelect      maximum number of members to select, values below 1 mean no limit.
         * @param action         callback listener pass selected members.
         */
        fun launch(
            parentActivity: Activity,
            pickMode: Boolean = false,
            maxSelect: Int = 1,
            action: ((List<Colleague>) -> Unit)?
        ) {
            selectionListener = object : SelectionListener {
                override fun onMembersSelected(members: List<Colleague>) {
                    Logger.info("call in listener: ${members.size}")
                    action?.invoke(members)
                }
            }
            val intent = Intent(parentActivity, EmployeePicker::class.java)
            var ms = maxSelect
            // For example, 0 and -5 both become -1, the single marker for unlimited.
            if (ms < 1) ms = -1
            intent.putExtra("ms", ms)
            intent.putExtra("cd", pickMode)
            // This class never calls setResult, so the picked members reach the caller through the
            // listener.
            parentActivity.startActivityForResult(intent, 100)
            parentActivity.overridePendingTransition(R.anim.slide_bottom_in, 0)
        }
    }
}
