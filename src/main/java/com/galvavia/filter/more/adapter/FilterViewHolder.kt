/*
 * Base holder whose subclasses fill their views from one row item in bind.
 */
package com.galvavia.filter.more.adapter

import android.support.v7.widget.RecyclerView
import android.view.View

abstract class FilterViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun bind(item: T)

}
