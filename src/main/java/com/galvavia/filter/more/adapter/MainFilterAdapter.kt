/*
 * Adapter for the scrolling list of sections: each row's view type is its item type's ordinal,
 * grid sections get a GridViewHolder and all others get a TitleViewHolder. Only title rows report
 * clicks, through itemClickCallback, and getSelectedSections reads back the checked children of
 * every section.
 */
package com.galvavia.filter.more.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.galvavia.autotel.R
import com.galvavia.filter.more.item.FilterItemType
import com.galvavia.filter.more.item.CheckableItem
import com.galvavia.filter.more.item.Section

/**
 * 中间滑动的筛选视图
 */
class MainFilterAdapter<T : Section<CheckableItem>>(context: Context) :
    FilterBaseAdapter<T>(context) {


    private var itemClickCallback: ((Section<CheckableItem>, Int) -> Unit)? = null

    override fun getItemViewType(position: Int): Int {
        return getItem(position).itemType.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder<T> {
        val inflater = LayoutInflater.from(context)
        val holder: FilterViewHolder<T> = if (viewType == FilterItemType.ITEM_TYPE_GRID.ordinal) {
            GridViewHolder(
                inflater.inflate(
                    R.layout.item_filter_base_grid,
                    parent,
                    false
                )
            )
        } else {
            TitleViewHolder(inflater.inflate(R.layout.item_filter_base_line, parent, false))
        }
        return holder
    }


    /**
     * The click listener is set again on every bind, so a recycled title holder reports the
     * section and position it now shows.
     */
    override fun onBindViewHolder(holder: FilterViewHolder<T>, position: Int) {
        val data = getItem(position)
        holder?.bind(data)
        if (holder is TitleViewHolder<T>) {
            holder.setOnItemClickListener { itemClickCallback?.invoke(data, position) }
        }
    }

    fun setItemClickCallback(itemClickCallback: ((Section<CheckableItem>, Int) -> Unit)?): MainFilterAdapter<T> {
        this.itemClickCallback = itemClickCallback
        return this
    }

    /**
     * Returns one entry per section in list order, each built by withChildItems from only the
     * checked children; a section with nothing checked still appears with an empty child list.
     */
    fun getSelectedSections(): List<T> {
        return items.map {
            @Suppress("UNCHECKED_CAST")
            it.withChildItems(it.childItems.filter { it.isChecked }) as T
        }
    }
}
