/*
 * Button that runs its text through Iconics so icon tokens render as glyphs, and whose text size
 * depends on the content: a text that is a single icon uses the icon size, and anything else uses
 * the fallback text size. setText decides iconOnly, and applyTextSize applies the matching size
 * and unit pair. The two setters change one pair and reapply it at once.
 */
package com.galvavia.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView
import com.mikepenz.iconics.Iconics
import com.mikepenz.iconics.utils.IconicsUtils

class IconButton : StateButton {
    private var iconSize: Float = 19f
    private var textSize: Float = 16f
    private var iconOnly: Boolean = false
    private var iconSizeUnit: Int = TypedValue.COMPLEX_UNIT_SP
    private var textSizeUnit: Int = TypedValue.COMPLEX_UNIT_SP

    // The TextView constructor sets the layout's text before these fields hold their values.
    init {
        applyTextSize()
    }

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Takes effect on the current text without another setText; unit is a TypedValue complex unit.
     */
    fun setIconSize(size: Float, unit: Int = TypedValue.COMPLEX_UNIT_SP) {
        iconSize = size
        iconSizeUnit = unit
        applyTextSize()
    }

    fun setFallbackTextSize(size: Float, unit: Int = TypedValue.COMPLEX_UNIT_SP) {
        textSize = size
        textSizeUnit = unit
        applyTextSize()
    }

    override fun setText(text: CharSequence, type: TextView.BufferType) {
        if (!isInEditMode) {
            val iconText = Iconics.IconicsBuilder().ctx(context).on(text).build()
            super.setAllCaps(false)
            super.setText(iconText, type)
            // 文本只包含一个图标时使用图标尺寸
            iconOnly = text.startsWith(IconicsUtils.ICON_START) && text.endsWith(IconicsUtils.ICON_END) && iconText.length == 1
            // E.g. a text made of one icon token builds to one character and gets 19 sp, while a
            // token followed by a word gets 16 sp.
            applyTextSize()
        } else {
            super.setText(text, type)
        }
    }

    private fun applyTextSize() {
        if (iconOnly) {
            setTextSize(iconSizeUnit, iconSize)
        } else {
            setTextSize(textSizeUnit, textSize)
        }
    }
}
