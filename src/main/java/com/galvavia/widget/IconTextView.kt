/*
 * Text view that runs every text passed to setText through Iconics, so icon tokens between the
 * library's start and end markers show as icon glyphs while the rest stays plain text.
 */
package com.galvavia.widget

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.widget.TextView
import com.mikepenz.iconics.Iconics
import com.mikepenz.iconics.utils.IconicsUtils

class IconTextView : AppCompatTextView {
    protected constructor() : super(null)
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var iconOnly: Boolean = false

    /**
     * Unlike IconButton, this makes no edit-mode check, so the conversion also runs in the layout
     * editor.
     */
    override fun setText(text: CharSequence, type: TextView.BufferType) {
        val iconText = Iconics.IconicsBuilder().ctx(context).on(text).build()
        super.setText(iconText, type)
        iconOnly = text.startsWith(IconicsUtils.ICON_START) && text.endsWith(IconicsUtils.ICON_END) && iconText.length == 1
    }
}
