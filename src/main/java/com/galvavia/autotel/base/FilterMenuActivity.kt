/*
 * Activity base whose filter menu closes on an outside touch or on Back before normal handling
 * runs.
 */
package com.galvavia.autotel.base

import android.view.MotionEvent

import com.galvavia.autotel.R
import com.galvavia.filter.FilterMenu
import com.galvavia.http.json.BaseItem
import com.galvavia.support.TimeUtils

/**
 * Filter Menu Activity
 */
abstract class FilterMenuActivity< T : BaseItem, VH : ReloadViewHolder< in T>>
    : RecyclerActivity<T, VH>() {

    protected val mFilterMenu: FilterMenu by lazy {
        // The cast throws if the layout lacks a FilterMenu with this id.
        findViewById(R.id.filter_menu) as FilterMenu
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {

        // Only a down event outside an open menu is consumed, so that tap closes the menu without
        // reaching the views beneath.
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN && mFilterMenu.isOpen()) {
            if (!TimeUtils.isTouchInsideView(mFilterMenu, ev)) {
                mFilterMenu.close()
                return true
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onBackPressed() {
        if (mFilterMenu.isOpen()) {
            mFilterMenu.close()
        } else {
            super.onBackPressed()
        }
    }
}
