package com.galvavia.libbadge

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.TextView

/**
 * A badge: its text (a count) on a round, pill-shaped background in the badge colour, which
 * setBackgroundColor (or a colour background from the layout) sets. With no text it is a small dot.
 */
class MaterialBadgeTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        TextView(context, attrs) {

    private val density = resources.displayMetrics.density
    private val dotSize = (8 * density).toInt()
    private val badgeBackground = GradientDrawable()

    init {
        // The layout's background is already applied by the time init runs, so a colour background
        // there becomes the badge colour; otherwise the badge is red.
        badgeBackground.setColor((background as? ColorDrawable)?.color ?: Color.RED)
        background = badgeBackground
        gravity = Gravity.CENTER
        val padding = (4 * density).toInt()
        setPadding(padding, 0, padding, 0)
    }

    /**
     * The colour goes into the rounded drawable instead of replacing it, which keeps the pill
     * shape.
     */
    override fun setBackgroundColor(color: Int) {
        badgeBackground.setColor(color)
        background = badgeBackground
    }

    /** Clears the count: the badge shows as a dot. */
    fun initBadge() {
        text = ""
        visibility = View.VISIBLE
    }

    /** Shows the count; a count of 0 or less empties and hides the badge. */
    fun setBadgeCount(count: Int) {
        if (count > 0) {
            text = count.toString()
            visibility = View.VISIBLE
        } else {
            text = ""
            visibility = View.GONE
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With no text the badge is a fixed 8 dp dot, whatever size the parent offers.
        if (text.isNullOrEmpty()) {
            setMeasuredDimension(dotSize, dotSize)
            return
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // never narrower than tall, so a single digit sits in a circle
        if (measuredWidth < measuredHeight) {
            setMeasuredDimension(measuredHeight, measuredHeight)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Half the height rounds both ends fully: a circle when square, a pill when wider.
        badgeBackground.cornerRadius = h / 2f
    }
}
