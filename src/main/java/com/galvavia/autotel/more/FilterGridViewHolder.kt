/*
 * Recycler view holder for one filter section, made of a title, a selected-text label and a grid
 * of checkable options. bind clears the label and gives the grid a new FilterGridAdapter over the
 * section's child items, using the section's minimum and maximum selection limits. Checked state
 * therefore lives in those items and in the adapter, not in the holder.
 */
package com.galvavia.autotel.more

import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galvavia.autotel.R
import com.galvavia.filter.AutoMeasureHeightGridView
import com.galvavia.filter.more.adapter.FilterGridAdapter
import com.galvavia.filter.more.item.CheckableItem
import com.galvavia.filter.more.item.ItemHolder
import com.galvavia.filter.more.item.SectionHolder

class FilterGridViewHolder(inflater: LayoutInflater, group: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_filter_base_grid, group, false)) {

   /**
    * Each view is looked up once per holder, on first use, and then reused across binds.
    */
   private val gridView by lazy {
      itemView.findViewById<View>(R.id.item_filter_grid) as AutoMeasureHeightGridView
   }
   private val titleView by lazy {
      itemView.findViewById<View>(R.id.item_filter_title) as AppCompatTextView
   }

   private val selectedView by lazy {
      itemView.findViewById<View>(R.id.item_filter_selected_tv) as AppCompatTextView
   }

   fun bind(item: SectionHolder<ItemHolder<String>>) {
      titleView.text = item.name
      selectedView.text = ""
      setGridAdapter(gridView, item.childItems, item.options.maxSelection, item.options.minSelection)
   }

   private fun setGridAdapter(gridView: AutoMeasureHeightGridView, datas: List<CheckableItem>, maxSelection: Int, minSelection: Int) {
      gridView.adapter = FilterGridAdapter(gridView.context, datas, maxSelection, minSelection)
   }
}
