package com.galvavia.widget

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * A ViewPager whose swiping can be turned off: with noScroll set, touches neither drag nor change
 * pages, and pages change only through currentItem.
 */
class NoScrollViewPager : ViewPager {
    var noScroll = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * When noScroll is set, false means a drag is never intercepted, so touches go to the page's
     * own children.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = !noScroll && super.onInterceptTouchEvent(ev)

    /**
     * When noScroll is set, touches reaching the pager are not consumed and never move a page.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean = !noScroll && super.onTouchEvent(ev)
}
