/*
 * Shows a section as a single title row with a white selectable background and lets the adapter
 * attach a click handler.
 */
package com.galvavia.filter.more.adapter

import android.support.v7.widget.AppCompatTextView
import android.view.View
import com.galvavia.autotel.R
import com.galvavia.filter.more.item.CheckableItem
import com.galvavia.filter.more.item.Section

class TitleViewHolder<T : Section<CheckableItem>>(itemView: View) : FilterViewHolder<T>(itemView) {

    private val titleText: AppCompatTextView = itemView.findViewById(R.id.title_text)

    override fun bind(item: T) {
        titleText.text = item.name
        itemView.setBackgroundResource(R.drawable.selector_background_white_dark)
    }

    /**
     * Wraps the lambda in a View.OnClickListener; passing null removes the row's click listener.
     */
    fun setOnItemClickListener(l: ((View) -> Unit)?) {
        itemView.setOnClickListener(l?.let { View.OnClickListener(it) })
    }

}
