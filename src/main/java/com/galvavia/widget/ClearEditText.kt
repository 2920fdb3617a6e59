package com.galvavia.widget

import android.content.Context
import android.graphics.Rect
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import com.galvavia.autotel.R

/**
 * An edit field with a clear icon at its right end while it has focus and text; a tap on the icon
 * empties the field.
 */
class ClearEditText : AppCompatEditText {
    /**
     * The bounds are set once because setCompoundDrawables draws with the drawable's own bounds.
     */
    private val clearIcon = ContextCompat.getDrawable(context, R.drawable.widget_clear_icon)!!.apply {
        setBounds(0, 0, intrinsicWidth, intrinsicHeight)
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                updateClearIcon()
            }
        })
        // The text given in XML is set before the watcher exists, so the starting state is set
        // here.
        updateClearIcon()
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        updateClearIcon()
    }

    /** An up event over the icon's width at the right end clears the text. */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Index 2 is the right drawable. The hit area runs from the icon's left edge (total right
        // padding includes the icon and its gap) to the plain right padding.
        if (event.action == MotionEvent.ACTION_UP && compoundDrawables[2] != null
                && event.x >= width - totalPaddingRight && event.x <= width - paddingRight) {
            setText("")
            return true
        }
        return super.onTouchEvent(event)
    }

    private fun updateClearIcon() {
        val show = hasFocus() && !text.isNullOrEmpty()
        val drawables = compoundDrawables
        // The left, top and bottom drawables are kept as they are.
        setCompoundDrawables(drawables[0], drawables[1], if (show) clearIcon else null, drawables[3])
    }
}
