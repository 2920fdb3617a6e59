/*
 * Base adapter that keeps its rows in one list, replaced wholesale by setItems, with subclasses
 * supplying the view holders.
 */
package com.galvavia.filter.more.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView

abstract class FilterBaseAdapter<T>(protected val context: Context) :
    RecyclerView.Adapter<FilterViewHolder<T>>() {

    protected val items = ArrayList<T>()


    /**
     * Returns the backing list itself, so callers that change its elements change what the adapter
     * shows.
     */
    fun getItemList(): List<T> = items

    @Synchronized
    fun setItems(elem: List<T>) {
        items.clear()
        items.addAll(elem)
        notifyDataSetChanged()
    }

    fun getItem(position: Int) = items[position]

    override fun getItemCount() = items.size
}
