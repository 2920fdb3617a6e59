/*
 * Keeps the adapter's items in one private list; every change runs synchronized on the adapter and
 * then tells the RecyclerView what changed.
 */
package com.galvavia.autotel.base

import android.support.v7.widget.RecyclerView

abstract class BaseAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter< VH>() {

    private val items: MutableList< T> = mutableListOf()

    /**
     * Both getters return the live list itself, typed read-only, not a copy.
     */
    protected fun getItems(): List<T> = items

    fun getItemList(): List<T> = items

    fun addItems(collection: List<out T>?) {
        synchronized(this) {
            if (collection != null && !collection.isEmpty()) {
                items.addAll(collection)
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Appends like addItems but reports only the new range: with 3 items, adding 2 notifies
     * positions 3 and 4.
     */
    fun insertItems(collection: List<out T>?) {
        synchronized(this) {
            if (collection != null && !collection.isEmpty()) {
                val rangeStart = items.size
                items.addAll(collection)
                notifyItemRangeInserted(rangeStart, collection.size)
            }
        }
    }

    fun removeItem(index: Int) {
        synchronized(this) {
            val size = items.size
            // Negative or too-large indices are ignored without notifying.
            if (index >= 0 && size > index) {
                items.removeAt(index)
                notifyItemRemoved(index)
            }
        }
    }

    fun replaceItems(collection: List<out T>?) {
        synchronized(this) {
            items.clear()
            // A null collection just clears the list and still refreshes.
            if (collection != null) {
                items.addAll(collection)
            }
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = items.size

}
