package com.galvavia.autotel.base

import android.support.v7.widget.RecyclerView
import android.view.View

abstract class ReloadViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Shows the item at this position.
     */
    abstract fun bind(item: T, position: Int)
}
