package com.galvavia.autotel.base

import android.support.v7.widget.RecyclerView
import android.view.View

abstract class ReloadViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * item is nullable, so implementations must handle null.
     */
    abstract fun bind(item: T ?, position: Int)
}
