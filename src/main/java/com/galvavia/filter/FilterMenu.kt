package com.galvavia.filter

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A row of filter tabs over the list it filters. Tapping a tab drops its view down below the row;
 * tapping it again, or close(), folds it up and tells the dismiss listener which tab it was.
 */
class FilterMenu @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /** Told which tab's view was folded up. */
    interface OnMenuItemDismissListener {
        fun onItemDismiss(position: Int)
    }

    private val tabBar = LinearLayout(context)
    private val container = FrameLayout(context)
    private val tabs = ArrayList<View>()
    /**
     * Kept index for index with tabs; null means the tab drops nothing down.
     */
    private val menus = ArrayList<View?>()
    /**
     * -1 means no tab is open.
     */
    private var openPosition = -1
    private var dismissListener: OnMenuItemDismissListener? = null

    init {
        orientation = VERTICAL
        tabBar.orientation = HORIZONTAL
        tabBar.setBackgroundColor(Color.WHITE)
        // 44 dp, e.g. 132 px at a density of 3.
        addView(tabBar, LayoutParams(LayoutParams.MATCH_PARENT, (44 * resources.displayMetrics.density).toInt()))
        // A half-dark backdrop below the tabs; a tap on it outside the menu view closes the menu.
        container.setBackgroundColor(0x88000000.toInt())
        container.visibility = View.GONE
        container.setOnClickListener { close() }
        addView(container, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /** One tab a label, each dropping down the view at the same index. */
    fun setMenus(labels: List<String>, views: List<View>) {
        // The open tab is closed first, so the dismiss listener gets its old index before the tabs
        // are rebuilt.
        close()
        tabBar.removeAllViews()
        tabs.clear()
        menus.clear()
        labels.forEachIndexed { index, label ->
            val tab = TextView(context).apply {
                text = label
                gravity = Gravity.CENTER
                setTextColor(TAB_COLOR)
            }
            addTab(tab, index)
            // addTab inserted null at this index. A label without a view keeps null, and its tab
            // drops nothing.
            menus[index] = views.getOrNull(index)
        }
    }

    /** A tab of the caller's own, which drops nothing down; the caller handles its taps. */
    fun addTab(tab: View, index: Int) {
        // Tabs without their own layout params share the row's width equally.
        if (tab.layoutParams == null) tab.layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
        tabBar.addView(tab, index)
        tabs.add(index, tab)
        // Inserted at the same index, so menus stays parallel to tabs.
        menus.add(index, null)
        // The index is looked up at the tap, so it stays right after later insertions. A caller's
        // own listener is kept.
        if (!tab.hasOnClickListeners()) tab.setOnClickListener { toggle(tabs.indexOf(tab)) }
    }

    /** A last tab with this label that drops nothing down and runs listener on a tap. */
    fun setMoreText(text: String, listener: View.OnClickListener) {
        addTab(TextView(context).apply {
            this.text = text
            gravity = Gravity.CENTER
            setTextColor(TAB_COLOR)
            setOnClickListener(listener)
        }, tabs.size)
    }

    private fun toggle(position: Int) {
        // Tapping the open tab folds it up.
        if (position == openPosition) {
            close()
            return
        }
        // A tab with no view does nothing, and an open one stays open.
        val menu = menus.getOrNull(position) ?: return
        // The container holds one view at a time; closing also tells the listener the previous tab
        // was dismissed.
        close()
        (menu.parent as? ViewGroup)?.removeView(menu)
        container.addView(menu, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
        container.visibility = View.VISIBLE
        (tabs[position] as? TextView)?.setTextColor(OPEN_TAB_COLOR)
        openPosition = position
    }

    fun isOpen(): Boolean = openPosition >= 0

    /** Folds up the open tab's view, if any. */
    fun close() {
        val position = openPosition
        if (position < 0) return
        // Reset before the listener runs, so it sees the menu closed and a nested close() returns
        // at once.
        openPosition = -1
        container.removeAllViews()
        container.visibility = View.GONE
        (tabs[position] as? TextView)?.setTextColor(TAB_COLOR)
        dismissListener?.onItemDismiss(position)
    }

    /** Sets the label of the open tab, e.g. to what was chosen in it. */
    fun setTabText(text: String) {
        (tabs.getOrNull(openPosition) as? TextView)?.text = text
    }

    /** Shows or hides the whole menu; hiding folds it up first. */
    fun setFilterMenuVisible(visible: Boolean) {
        // Folded up before hiding, so the dismiss listener still runs.
        if (!visible) close()
        visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setOnMenuItemDismissListener(listener: OnMenuItemDismissListener?) {
        dismissListener = listener
    }

    companion object {
        private const val TAB_COLOR = 0xFF333333.toInt()
        private const val OPEN_TAB_COLOR = 0xFF1E88E5.toInt()
    }
}
