package com.galvavia.autotel.pub

import android.content.Context
import android.view.View
import android.widget.ListView
import com.galvavia.filter.FilterAdapter

/**
 * A list of the items' texts (a StringProvider's value, else the item's text) for a filter menu:
 * a tapped item is checked and handed to onSelected.
 */
fun <T> createListView(items: List<T>, context: Context, onSelected: (T) -> Unit): View =
    optionList(items, context, -1, onSelected)

/**
 * The filter's options as a list that starts with the first one (the one that filters nothing,
 * e.g. "全部") checked: a tapped option is checked and handed to onSelected.
 */
object FilterViews {
    fun <T> createFilterView(options: Array<T>, context: Context, onSelected: (T) -> Unit): View =
        optionList(options.asList(), context, 0, onSelected)
}

private fun <T> optionList(items: List<T>, context: Context, checked: Int, onSelected: (T) -> Unit): ListView {
    val listView = ListView(context)
    val adapter = FilterAdapter(context, items)
    // -1 (createListView) leaves every item unchecked until one is tapped. 0 (createFilterView)
    // checks the first.
    if (checked >= 0) adapter.selectPosition(checked)
    listView.adapter = adapter
    listView.setOnItemClickListener { _, _, position, _ ->
        adapter.selectPosition(position)
        onSelected(adapter.getItem(position))
    }
    return listView
}
