/*
 * Recycler view holder for a single clickable title row; setTitle sets its text and its
 * pressed-state background.
 */
package com.galvavia.autotel.more

import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galvavia.autotel.R

class FilterTitleViewHolder(inflater: LayoutInflater, group: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_filter_base_line, group, false)) {

    private val titleLabel by lazy {
        itemView.findViewById<View>(R.id.title_text) as AppCompatTextView
    }

    fun setTitle(title: String) {
        titleLabel.text = title
        itemView.setBackgroundResource(R.drawable.selector_background_white_dark)
    }

    /**
     * A null block clears any earlier listener instead of leaving it attached.
     */
    fun setItemClickListener(b: ((View) -> Unit)?) {
        itemView.setOnClickListener(
            if (b != null) {
                ClickListenerWrapper(b)
            } else null
        )
    }
}
