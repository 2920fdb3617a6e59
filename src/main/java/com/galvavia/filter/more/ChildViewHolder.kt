/*
 * Binds one CheckableItem into a filter child row, putting the item's name in the title and its
 * checked flag on the check box.
 */
package com.galvavia.filter.more

import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.AppCompatTextView
import android.view.View

import com.galvavia.autotel.R
import com.galvavia.filter.more.adapter.FilterViewHolder
import com.galvavia.filter.more.item.CheckableItem

class ChildViewHolder<T : CheckableItem>(itemView: View) : FilterViewHolder<T>(itemView) {
    private val titleText = itemView.findViewById<View>(R.id.filter_child_title_text) as AppCompatTextView
    private val checkBox = itemView.findViewById<View>(R.id.filter_child_check_box) as AppCompatCheckBox
    override fun bind(item: T) {
        titleText.text = item.name
        checkBox.isChecked = item.isChecked
        // The box is visible only while the item is checked, so it acts as a checkmark; taps on
        // the row are handled by ChildAdapter in ExtendChildFilterView.
        checkBox.visibility = if (item.isChecked) View.VISIBLE else View.GONE
    }
}
