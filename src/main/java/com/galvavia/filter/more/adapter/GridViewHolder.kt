/*
 * Shows one section as a title, an emptied selection label and a grid of its child items. bind
 * hands the section's maximum and minimum selection counts to setupGridAdapter as width and
 * height, which decide whether the grid adapter can be reused. The items themselves are applied
 * later by a posted ItemsUpdateTask.
 */
package com.galvavia.filter.more.adapter

import android.support.v7.widget.AppCompatTextView
import android.view.View
import com.galvavia.autotel.R
import com.galvavia.filter.AutoMeasureHeightGridView
import com.galvavia.filter.more.item.CheckableItem
import com.galvavia.filter.more.item.Section

class GridViewHolder<T : Section<CheckableItem>>(itemView: View) : FilterViewHolder<T>(itemView) {


    private val gridView: AutoMeasureHeightGridView = itemView.findViewById(R.id.item_filter_grid)
    private val titleView: AppCompatTextView = itemView.findViewById(R.id.item_filter_title)
    private val selectedTextView: AppCompatTextView = itemView.findViewById(R.id.item_filter_selected_tv)
    /**
     * The counts the current grid adapter was built with; both start at 0.
     */
    private var adapterWidth = 0
    private var adapterHeight = 0

    override fun bind(item: T) {
        titleView.text = item.name
        selectedTextView.text = ""
        setupGridAdapter(gridView, item.childItems, item.options.maxSelection, item.options.minSelection)
    }

    private fun setupGridAdapter(
        gridView: AutoMeasureHeightGridView,
        childItems: List<CheckableItem>,
        width: Int, height: Int
    ): FilterGridAdapter<CheckableItem> {

        val adapter: FilterGridAdapter<CheckableItem>
        // A recycled holder reuses its grid adapter while the width and height match the ones it
        // was created with.
        if (gridView.adapter == null || adapterWidth != width || adapterHeight != height) {
            adapter = FilterGridAdapter(gridView.context, childItems, width, height)
            gridView.adapter = adapter
            adapterWidth = width
            adapterHeight = height
        } else {
            adapter = gridView.adapter as FilterGridAdapter<CheckableItem>
        }
        // The items are set from a posted task, so they reach the grid adapter on a later pass of
        // the message queue rather than during binding; a reused adapter gets the new section's
        // items this way.
        itemView.post(ItemsUpdateTask(adapter, childItems))
        return adapter
    }

    /**
     * A nested class rather than an inner one, so the queued task holds only the adapter and list,
     * not the holder.
     */
    private class ItemsUpdateTask(
        private val adapter: FilterGridAdapter<CheckableItem>,
        private val list: List<CheckableItem>
    ) : Runnable {
        override fun run() {
            adapter.setItems(list)
        }

    }

}
