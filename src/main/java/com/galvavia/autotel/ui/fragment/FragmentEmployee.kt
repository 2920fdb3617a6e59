/*
 * Lists one department's sub-departments and colleagues in a vertical RecyclerView, so the hosting
 * activity, which is cast to EmployeePicker, can pick people. refreshList reads the select mode,
 * the department-item flag and the Department from the fragment arguments. It builds a flat list
 * of Member items and hands it to the adapter, or shows an empty message. setDepartment writes a
 * new department into those same arguments and rebuilds the list. Row taps call back into the
 * picker to select, deselect or open a department, and an event bus message re-binds every row so
 * that the check marks follow the picker's selection.
 */
package com.galvavia.autotel.ui.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewSwitcher
import com.coorchice.library.SuperTextView
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseFragment
import com.galvavia.autotel.base.BaseAdapter
import com.galvavia.autotel.base.trackClick
import com.galvavia.autotel.ui.EmployeePicker
import com.galvavia.common.decoration.PaddingDividerItemDecoration
import com.galvavia.model.manager.Colleague
import com.galvavia.model.manager.Department
import com.galvavia.model.manager.Member
import org.json.JSONException
import org.json.JSONObject
import org.simple.eventbus.Subscriber

class FragmentEmployee : AtcBaseFragment() {

    /**
     * Created with the fragment, so refreshList can fill it whenever it runs.
     */
    private val adapter = EmployeeAdapter()
    private var recyclerView : RecyclerView? = null
    /**
     * Read from the arguments in refreshList. When it is true and the department has a name and
     * colleagues, a whole-department Colleague is inserted ahead of the colleagues.
     */
    private var showDeptItem = false

    /**
     * Keys into the fragment's arguments bundle; setDepartment also writes ARGUMENT_DEPT there.
     */
    companion object {
        private const val ARGUMENT_MODEL = "ms"
        private const val ARGUMENT_SHOW_DEPT = "cd"
        private const val ARGUMENT_DEPT = "d"
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_employee, container, false)
    }

    /**
     * Defaults to 1. In MemberHolder, a value above 1 or below 0 shows the switcher's second child
     * on colleague rows, while 0 or 1 shows the first.
     */
    private var selectMode = 1

    override fun onContentCreated(view: View) {
        recyclerView = view.findViewById(R.id.recyclerView) as RecyclerView
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.setOrientation(LinearLayout.VERTICAL)
        recyclerView?.setLayoutManager(layoutManager)
        recyclerView?.addItemDecoration(PaddingDividerItemDecoration(activity, 6f, 6f))
        recyclerView?.setAdapter(adapter)
        // The first fill runs only after the adapter is attached to the RecyclerView.
        refreshList()
    }

    private fun refreshList() {
        val args = arguments
        if (args != null) {
            // With no arguments bundle, both keep their defaults and the department is null.
            selectMode = args.getInt(ARGUMENT_MODEL, 1)
            showDeptItem = args.getBoolean(ARGUMENT_SHOW_DEPT, false)
        }
        val department = args?.getParcelable<Department>(ARGUMENT_DEPT)
        val deptName = department?.name
        val subDepartments = department?.subDepartments
        val colleagues = department?.colleagues
        // Row order is all sub-departments first, then the optional department item, then the
        // colleagues. For example, 2 sub-departments and 3 colleagues with the flag on give 6
        // rows.
        val items = ArrayList<Member>()
        if (subDepartments != null) {
            items.addAll(subDepartments)
        }
        // 当前部门本身作为一项，放在同事之前
        if (colleagues!=null && colleagues.size>0) {
            // The item is added only when at least one colleague exists, so a department holding
            // only sub-departments never gets it.
            if (showDeptItem && !TextUtils.isEmpty(deptName)) {
                // It is a Colleague built from JSON with is_department set to true, which makes
                // MemberHolder label it with allEmployee and draw the entire avatar. A
                // JSONException is only printed.
                val deptJson = JSONObject()
                try {
                    deptJson.put("id", department!!.id)
                    deptJson.put("name", deptName)
                    deptJson.put("is_department", true)
                } catch (e : JSONException) {
                    e.printStackTrace()
                }
                val allItem = Colleague(deptJson)
                items.add(allItem)
            }
            items.addAll(colleagues)
        }
        // An empty result, including a null department, shows the emptyEmployee message and leaves
        // the adapter's previous items untouched.
        if (items.size > 0) {
            adapter.replaceItems(items)
            showContent()
        } else {
            showMessage(getString(R.string.emptyEmployee))
        }
    }

    /**
     * The string payload is ignored; every bound row is redrawn, so each check box asks the picker
     * again.
     */
    @Subscriber(tag = "event_update_select")
    fun onEventUpdate(string : String) {
        // 选中状态变化，通知界面刷新
        adapter.notifyDataSetChanged()
    }

    /**
     * Because the department is stored in the arguments, any later refreshList, including one from
     * onContentCreated, uses it. With no arguments bundle nothing is stored, and the rebuild sees
     * no department.
     */
    fun setDepartment(department: Department) {
        val args = arguments
        if (args != null) {
            args.putParcelable(ARGUMENT_DEPT, department)
        }
        refreshList()
    }

    override fun shouldHandleBack(): Boolean {
        return true
    }

    /**
     * Uses a single view type: every row, whether department or colleague, uses item_branch_member
     * and MemberHolder.
     */
    inner class EmployeeAdapter : BaseAdapter<Member, RecyclerView.ViewHolder>() {
        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            bindMemberHolder(viewHolder as MemberHolder, position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return createMemberHolder(parent, viewType)
        }

        fun createMemberHolder(parent: ViewGroup, viewType: Int): MemberHolder {
            return MemberHolder(layoutInflater.inflate(R.layout.item_branch_member, parent, false))
        }

        fun bindMemberHolder(holder: MemberHolder, position: Int) {
            holder.bindMember(getItems()[position] as Member)
        }
    }

    inner class MemberHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val nameView : TextView = itemView.findViewById(R.id.branch_member_tv_name) as TextView
        private val headView : SuperTextView = itemView.findViewById(R.id.branch_member_tv_head) as SuperTextView
        private val indicatorSwitcher : ViewSwitcher = itemView.findViewById(R.id.branch_member_indicator_switcher) as ViewSwitcher
        private val checkBox : CheckBox = itemView.findViewById(R.id.branch_member_checkbox) as CheckBox

        /**
         * Colleague rows get an avatar, a selection indicator and a check state taken from the
         * picker; other members get a text avatar built from their name.
         */
        fun bindMember(bc: Member) {
            val pickler = activity as EmployeePicker
            val member = bc
            nameView.text = member.name
            if (member is Colleague) {
                // 头像
                if (!TextUtils.isEmpty(member.headIcon)) {
                    headView.setShowState(false)
                    headView.setUrlImage(member.headIcon)
                } else {
                    // 代表整个部门的一项
                    if (member.isDepartment){
                        // The allEmployee string is formatted with the department's name.
                        nameView.text=resources.getString(R.string.allEmployee, member.name)
                        headView.setShowState(true)
                        headView.setDrawable(R.mipmap.avatar_entire)
                    }else{
                        if (member.gender == 2) {
                            headView.setShowState(true)
                            headView.setDrawable(R.mipmap.avatar_female)
                        } else {
                            headView.setShowState(true)
                            headView.setDrawable(R.mipmap.avatar_male)
                        }
                    }
                }

                // 选择样式指示
                indicatorSwitcher.displayedChild = if (selectMode > 1 || selectMode < 0) 1 else 0
                // 选中状态
                checkBox.isChecked = pickler.isSelected(member)
            } else {
                headView.setShowState(false)
                // Shows the first two characters of the name, or the whole name if shorter:
                // "Sales" gives "Sa", and "A" gives "A".
                headView.text = bc.name.substring(0, Math.min(2, bc.name.length))
                // Non-colleague rows always show the switcher's first child.
                indicatorSwitcher.displayedChild = 0
                // 没有头像
            }
            itemView.setOnClickListener({
                it.trackClick()
                if (bc is Colleague) {
                    // Selecting goes through the picker, which can refuse; the box toggles only
                    // when selectColleague returns true. Deselecting always toggles it.
                    if (!checkBox.isChecked) {
                        if (pickler.selectColleague(bc)) {
                            checkBox.isChecked = !checkBox.isChecked
                        }
                    } else {
                        pickler.deselectColleague(bc)
                        checkBox.isChecked = !checkBox.isChecked
                    }
                } else {
                    // Any member that is not a Colleague is cast to Department and opened through
                    // the picker.
                    pickler.openDepartment(bc as Department)
                }
            })
        }
    }

}
