package com.galvavia.widget

import android.support.v7.widget.RecyclerView

/**
 * A RecyclerView adapter over a list it does not copy: the owner changes the list and then calls a
 * notify method. Subclasses create and bind the holders.
 */
abstract class ArrayRecyclerAdapter<T, VH : RecyclerView.ViewHolder>(private val items: List<T>) : RecyclerView.Adapter<VH>() {

    /**
     * Reads the owner's list at call time; a change made without a notify call leaves the view out
     * of step with the list.
     */
    fun getItem(position: Int): T = items[position]

    override fun getItemCount(): Int = items.size
}
