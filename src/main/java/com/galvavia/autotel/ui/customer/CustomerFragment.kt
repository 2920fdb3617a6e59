/*
 * Shows three child pages in a pager that cannot be swiped and opens on the second page. It also
 * switches the navigation bar into a selection mode when a child page reports a selection.
 * FreshFragment and FragmentCustomer share one ChooseListener. That listener swaps the bar's
 * displayed child, calls MainActivity.onEventBottomVisibleChanged, and binds the bar's custom
 * button, checkbox and layout to whichever LoadingListener reported. Back presses and forwarded
 * touches are routed to the children.
 */
package com.galvavia.autotel.ui.customer

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseFragment
import com.galvavia.autotel.base.trackClick
import com.galvavia.autotel.pub.bindTitles
import com.galvavia.autotel.support.bindView
import com.galvavia.autotel.ui.EmployeePicker
import com.galvavia.autotel.ui.MainActivity
import com.galvavia.autotel.ui.customer.fragment.FragmentCustomer
import com.galvavia.autotel.ui.customer.fragment.FragmentGroup
import com.galvavia.autotel.ui.customer.fragment.FreshFragment
import com.galvavia.autotel.ui.customer.team.TeamMemberActivity
import com.galvavia.magicindicator.MagicIndicator
import com.galvavia.widget.NavigationBar
import com.galvavia.widget.NoScrollViewPager
import com.galvavia.widget.StateButton

class CustomerFragment : AtcBaseFragment() {
    private val tabIndicatorView: MagicIndicator by bindView(R.id.title_magic_indicator)
    private val viewPager: NoScrollViewPager by bindView(R.id.customer_viewpager)
    /**
     * These views are looked up lazily in navigationBar's custom view. A null from the first
     * access is cached by lazy and stays null afterwards.
     */
    private val customRightButton: StateButton? by lazy { navigationBar?.customView?.findViewById<StateButton>(R.id.action_button) }
    private val customCheckBox: AppCompatCheckBox? by lazy { navigationBar?.customView?.findViewById<AppCompatCheckBox>(R.id.checkBox) }
    private val customCheckLayout: View? by lazy { navigationBar?.customView?.findViewById<View>(R.id.checkBoxActionLayout) }
    private val customTitleTextView: AppCompatTextView? by lazy { navigationBar?.customView?.findViewById<AppCompatTextView>(R.id.selectTipView) }
    private val chooseListener: ChooseListener by lazy { ChooseListener() }
    /**
     * The fragments are built once per instance, and their order must match tabTitles.
     * FragmentGroup gets no chooseListener, so it never drives selection mode.
     */
    private val fragments: List<AtcBaseFragment> by lazy {
        listOf(FreshFragment.newInstance().also { it.cacheContactPhones(chooseListener) }
                , FragmentCustomer.createInstance().also { it.setSelectionListener(chooseListener) },
                FragmentGroup.newInstance()
        )
    }
    private val tabTitles = listOf("线索", "跟进", "分组")
    /**
     * Back is claimed when any child claims it, including pages that are not showing. Evaluating
     * this also creates the fragments list.
     */
    override fun shouldHandleBack(): Boolean = fragments.any { it.shouldHandleBack() }


    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_main_customer, container, false)

    override fun onContentCreated(view: View) {
        setLeftAction {
            startActivity(Intent(activity, SearchCustomerActivity::class.java))
        }
        setPrimaryAction {
            EmployeePicker.launch(activity!!) {
                if (!it.isEmpty()) {
                    TeamMemberActivity.start(activity!!, it.toList())
                }
            }
        }
        // With noScroll set, pages change only through the title indicator or selectTab.
        // currentItem 1 opens on the second title.
        with(viewPager) {
            noScroll = true
            bindTitles(tabIndicatorView, activity!!, tabTitles, this)
            // The adapter uses childFragmentManager, so the pages are nested under this fragment.
            adapter = CMPagerAdapter(childFragmentManager, fragments)
            currentItem = 1
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * The index is a page position in the fragments order: 0, 1 or 2.
     */
    fun selectTab(index: Int) {
        viewPager.currentItem = index
    }

    inner class CMPagerAdapter(fm: FragmentManager, private val fragments: List<AtcBaseFragment>) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment = getFragmentAt(position)

        fun getFragmentAt(position: Int): AtcBaseFragment {
            return fragments[position]
        }

        override fun getCount(): Int = fragments.size
    }

    inner class ChooseListener : CustomerCallback {
        /**
         * selecting is set true only by ToggleAllClickListener and reset by onPageChanged. It
         * decides whether a checkbox change is forwarded to setRefreshing.
         */
        private var selecting: Boolean = false
        /**
         * selectedCount holds the position argument from onItemUpdated. onPageChanged compares
         * against it to decide whether everything is checked.
         */
        private var selectedCount: Int = 0

        /**
         * Shows navigation child 1 and resets the title and checkbox. It then rebinds all three
         * custom views to this model, so later clicks act on the page that reported last.
         * isChecked is cleared before the new checkbox listener is installed.
         */
        override fun onItemUpdated(model: LoadingListener, position: Int) {
            selectedCount = position
            navigationBar?.setNavigationDisplayedChild(1)
            customTitleTextView?.text = getString(R.string.selected_title)
            customRightButton?.setOnClickListener(CancelSelectionClickListener(model))
            customCheckBox?.isChecked = false
            customCheckBox?.setOnCheckedChangeListener(CheckedChangeListener(model))
            customCheckLayout?.setOnClickListener(ToggleAllClickListener())
            (activity as MainActivity).onEventBottomVisibleChanged(false)
        }

        /**
         * The page argument is used as a count. With selectedCount 10, page 10 checks the box,
         * page 3 clears it, and page 0 shows the plain title. When selectedCount is 0 the box is
         * never checked.
         */
        override fun onPageChanged(page: Int) {
            if (page > 0) {
                customTitleTextView?.text = getString(R.string.selected_title_count, page)
            } else {
                customTitleTextView?.text = getString(R.string.selected_title)
            }
            // selecting is reset before the isChecked assignment, so this programmatic change is
            // not forwarded to setRefreshing.
            selecting = false
            customCheckBox?.isChecked = page == selectedCount && selectedCount != 0
        }

        /**
         * Leaves selection mode by restoring navigation child 0 and asking MainActivity to show
         * its bottom view again.
         */
        override fun onRefresh() {
            navigationBar?.setNavigationDisplayedChild(0)
            (activity as MainActivity).onEventBottomVisibleChanged(true)

        }

        internal inner class CancelSelectionClickListener(private val loadingListener: LoadingListener) : View.OnClickListener {

            override fun onClick(v: View) {
                v.trackClick()
                // The click only calls setLoading(false) on the model. The navigation bar is not
                // restored here.
                loadingListener.setLoading(false)
            }
        }

        inner class ToggleAllClickListener : View.OnClickListener {
            override fun onClick(view: View) {
                view.trackClick()
                customCheckBox?.also { cb ->
                    selecting = true
                    cb.isChecked = !cb.isChecked
                    if (!cb.isChecked) {
                        customTitleTextView?.text = getString(R.string.selected_title)
                    }
                }
            }

        }

        internal inner class CheckedChangeListener(private val loadingListener: LoadingListener) : CompoundButton.OnCheckedChangeListener {

            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                if (selecting) {
                    loadingListener.setRefreshing(isChecked)
                }
                if (isChecked) {
                    // A checked box shows selectedCount in the title. Unchecking from the layout
                    // resets the title in ToggleAllClickListener instead.
                    customTitleTextView?.text = getString(R.string.selected_title_count, selectedCount)
                }
            }
        }
    }

    /**
     * Returns false unless the current page is FragmentCustomer and that fragment reports it
     * handled the event.
     */
    fun dispatchTouchToCustomer(ev: MotionEvent): Boolean {
        val fragment = fragments[viewPager.currentItem]
        return fragment is FragmentCustomer && fragment.handleTouchOutside(ev)
    }

    companion object {
        fun newInstance() = CustomerFragment().apply {
            // Every instance gets an empty arguments Bundle.
            arguments = Bundle()
        }
    }
}
