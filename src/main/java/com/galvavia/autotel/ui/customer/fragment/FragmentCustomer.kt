package com.galvavia.autotel.ui.customer.fragment

import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.galvavia.autotel.ui.customer.CustomerCallback
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.company.CallRecord
import com.galvavia.model.paging.PagedList
import com.galvavia.widget.NavigationBar

/**
 * The 跟进 tab of my customers: the customers being followed up, paged from the server.
 */
class FragmentCustomer : CustomerListFragment() {

    /** The parent's selection bar (CustomerFragment's ChooseListener). */
    fun setSelectionListener(callback: CustomerCallback) {
        selectionCallback = callback
    }

    /** While selecting, a touch down outside this list and the parent's selection bar ends the selection. */
    fun handleTouchOutside(ev: MotionEvent): Boolean {
        // Other touches, or any touch while not selecting, pass on untouched.
        if (!selecting || ev.action != MotionEvent.ACTION_DOWN) return false
        // A view not on screen gives false from getGlobalVisibleRect and never counts as inside.
        val inside = listOfNotNull(view, findNavigationBar()?.customView).any { v ->
            Rect().let { v.getGlobalVisibleRect(it) && it.contains(ev.rawX.toInt(), ev.rawY.toInt()) }
        }
        if (inside) return false
        // Returning true consumes the down that ended the selection.
        setLoading(false)
        return true
    }

    /** The parent's bar, whose custom view holds the selection's cancel and "select all". */
    private fun findNavigationBar(v: View? = parentFragment?.view): NavigationBar? = when (v) {
        is NavigationBar -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findNavigationBar(v.getChildAt(it)) }
        else -> null
    }

    override fun requestData(page: Int, callback: ResponseCallback<PagedList<CallRecord>>) {
        CrmApi.getInstance().listFollowedCustomers(page, callback)
    }

    companion object {
        fun createInstance() = FragmentCustomer()
    }
}
