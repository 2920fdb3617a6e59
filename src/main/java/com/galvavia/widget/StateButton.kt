package com.galvavia.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.support.v7.widget.AppCompatButton
import android.util.AttributeSet
import com.galvavia.autotel.R

/**
 * A button with a rounded background for the normal and the pressed state, each with its own fill
 * and stroke colour, read from the StateButton attributes and changeable later through the setters.
 */
open class StateButton : AppCompatButton {
    private val normalBackground = GradientDrawable()
    private val pressedBackground = GradientDrawable()
    /**
     * Kept so the stroke setters can reapply the width read at setup.
     */
    private var strokeWidth = 0
    private var normalTextColor = 0
    private var pressedTextColor = 0

    constructor(context: Context?) : super(context) {
        setup(null)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        setup(attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setup(attrs)
    }

    private fun setup(attrs: AttributeSet?) {
        // The state list built below replaces any background given in XML.
        val a = context.obtainStyledAttributes(attrs, R.styleable.StateButton)
        normalBackground.setColor(a.getColor(R.styleable.StateButton_normalBackgroundColor, Color.TRANSPARENT))
        // Without a pressed colour a press dims the button slightly, so it is still seen.
        pressedBackground.setColor(a.getColor(R.styleable.StateButton_pressedBackgroundColor, 0x1F000000))
        val normalStrokeColor = a.getColor(R.styleable.StateButton_normalStrokeColor, Color.TRANSPARENT)
        // The pressed stroke takes the normal stroke colour unless it has its own.
        val pressedStrokeColor = a.getColor(R.styleable.StateButton_pressedStrokeColor, normalStrokeColor)
        // 1dp unless set, so a stroke colour given later through the setters shows.
        strokeWidth = a.getDimensionPixelSize(R.styleable.StateButton_stateStrokeWidth,
                Math.round(resources.displayMetrics.density))
        val radius = a.getDimension(R.styleable.StateButton_stateRadius, 0f)
        a.recycle()

        normalBackground.cornerRadius = radius
        pressedBackground.cornerRadius = radius
        normalBackground.setStroke(strokeWidth, normalStrokeColor)
        pressedBackground.setStroke(strokeWidth, pressedStrokeColor)
        val states = StateListDrawable()
        // StateListDrawable takes the first matching entry, and the empty set matches every state,
        // so pressed must come first.
        states.addState(intArrayOf(android.R.attr.state_pressed), pressedBackground)
        states.addState(intArrayOf(), normalBackground)
        background = states
        // Both colours start as the XML text colour, so the text looks the same when pressed until
        // a setter changes one.
        normalTextColor = currentTextColor
        pressedTextColor = currentTextColor
    }

    fun setNormalTextColor(color: Int) {
        normalTextColor = color
        applyTextColors()
    }

    fun setPressedTextColor(color: Int) {
        pressedTextColor = color
        applyTextColors()
    }

    private fun applyTextColors() {
        // The pressed entry must come before the empty catch-all, as in the background.
        setTextColor(ColorStateList(arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf()),
                intArrayOf(pressedTextColor, normalTextColor)))
    }

    fun setNormalBackgroundColor(color: Int) {
        normalBackground.setColor(color)
    }

    fun setPressedBackgroundColor(color: Int) {
        pressedBackground.setColor(color)
    }

    fun setNormalStrokeColor(color: Int) {
        // The width stays the one read at setup; only the colour changes.
        normalBackground.setStroke(strokeWidth, color)
    }

    fun setPressedStrokeColor(color: Int) {
        pressedBackground.setStroke(strokeWidth, color)
    }
}
