package com.galvavia.filter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckedTextView
import com.galvavia.autotel.R
import com.galvavia.common.StringProvider

/**
 * The options of one filter, for a ListView in a FilterMenu: each shows its StringProvider value
 * (else its text), and the selected one is checked.
 */
class FilterAdapter<T>(private val context: Context, private var items: List<T>) : BaseAdapter() {
    /**
     * -1 means none is checked.
     */
    private var selectedPosition = -1

    fun setItems(items: List<T>) {
        this.items = items
        notifyDataSetChanged()
    }

    /**
     * A position outside the items leaves all unchecked.
     */
    fun selectPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): T = items[position]

    /**
     * The id is the position, so it changes when the items change.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled view is reused only if it is a CheckedTextView, and the layout's root must be
        // one, or the cast throws.
        val view = convertView as? CheckedTextView
            ?: LayoutInflater.from(context).inflate(R.layout.item_filter_option, parent, false) as CheckedTextView
        val item = getItem(position)
        // A StringProvider with a null value falls back to toString().
        view.text = (item as? StringProvider)?.value ?: item.toString()
        view.isChecked = position == selectedPosition
        return view
    }
}
