package com.galvavia.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.TextView

/**
 * Text that shows its first lines, ending in "…" when there is more, and all of it after a tap;
 * another tap collapses it again.
 */
class ExpandableTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        TextView(context, attrs) {

    private var expanded = false

    init {
        ellipsize = TextUtils.TruncateAt.END
        maxLines = COLLAPSED_LINES
        setOnClickListener {
            expanded = !expanded
            // Int.MAX_VALUE lifts the limit. Collapsing restores COLLAPSED_LINES, and the end
            // ellipsis shows again where the text is cut.
            maxLines = if (expanded) Int.MAX_VALUE else COLLAPSED_LINES
        }
    }

    companion object {
        private const val COLLAPSED_LINES = 3
    }
}
