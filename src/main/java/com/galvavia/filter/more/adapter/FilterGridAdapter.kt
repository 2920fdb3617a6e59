/*
 * Grid adapter that shows each CheckableItem as a check box and applies a selection rule, chosen
 * from maxSelection and minSelection, whenever the user toggles a box. It relies on
 * SimpleBaseAdapter to recycle views, writes each change straight into the items' isChecked, and
 * calls notifyDataSetChanged when other boxes must redraw.
 */
package com.galvavia.filter.more.adapter

import android.content.Context
import android.support.v7.widget.AppCompatCheckBox
import android.view.View
import android.widget.Toast
import com.galvavia.autotel.R
import com.galvavia.filter.more.item.CheckableItem
import com.galvavia.filter.more.item.SelectionOptions

class FilterGridAdapter<T : CheckableItem>(context: Context, data: List<T>,
                                           private val maxSelection: Int, private val minSelection: Int) : SimpleBaseAdapter<T>(context, data) {

    override fun getLayoutResId(position: Int): Int {
        return R.layout.item_filter_grid_item
    }

    override fun bindView(position: Int, convertView: View, holder: ViewHolder): View {
        val box = convertView.findViewById<View>(R.id.item_filter_grid_item_title) as AppCompatCheckBox
        val item = getItem(position)

        box.text = item.name
        // The listener is cleared first because a recycled view still carries the previous item's
        // listener, which would otherwise fire when isChecked is restored below.
        box.setOnCheckedChangeListener(null)
        box.isChecked = item.isChecked

        box.setOnCheckedChangeListener { button, isChecked ->
            when {
                // A maxSelection below 1, such as 0, means free multiple choice, so each toggle is
                // stored without any check.
                maxSelection < SelectionOptions.PRESETS.singleRequired.maxSelection -> { //多选
                    item.isChecked = isChecked
                }
                // For exactly (1, 1), checking a box unchecks every other item, and
                // notifyDataSetChanged redraws their boxes.
                SelectionOptions(maxSelection, minSelection) == SelectionOptions.PRESETS.singleRequired -> { //单选(必须选中某一个)
                    val checkedItems = getCheckedItems()
                    if (isChecked) {
                        checkedItems.forEach { it.isChecked = false }
                        item.isChecked = isChecked

                        notifyDataSetChanged()
                    } else {
                        //不允许取消当前选中项
                        if (checkedItems.isNotEmpty() && item.id == checkedItems[0].id) { //当前项(checked=false)和已选中项相同, 则不改变其状态
                            // Unchecking the one selected item is refused by setting the box back
                            // to checked.
                            button.isChecked = true //取消该次点击
                        } else { //更新状态
                            item.isChecked = isChecked
                        }
                    }
                }
                // Any other rule with maxSelection 1, such as singleOptional (1, 0), is exclusive
                // like the branch above but lets the only checked item be cleared.
                maxSelection == SelectionOptions.PRESETS.singleOptional.maxSelection -> { //单选(可以不选)
                    if (isChecked) {
                        uncheckAll()
                        item.isChecked = isChecked

                        notifyDataSetChanged()
                    } else {
                        item.isChecked = isChecked
                    }
                }
                else -> { //有边界多选
                    val checkedCount = getCheckedItems().size
                    if (isChecked) { //当前选中
                        // The count is taken before this item is written. For example, with
                        // maxSelection 3 and three items already checked, a fourth check is
                        // reverted and a toast is shown.
                        if (checkedCount < maxSelection) {
                            item.isChecked = isChecked
                        } else {
                            item.isChecked = false
                            button.isChecked = false //取消该次点击
                            Toast.makeText(context, "条件选择数量超过最大值!", Toast.LENGTH_SHORT).show()
                        }
                    } else { //当前取消
                        // Here the count still includes this item, so unchecking is allowed when
                        // minSelection is negative or below the count. With minSelection 2 and two
                        // checked, 2 is outside 0..1, so the uncheck is refused.
                        if ((minSelection in 0..(checkedCount - 1)) || minSelection < 0) {
                            item.isChecked = isChecked
                        } else {
                            item.isChecked = true
                            button.isChecked = true //取消该次点击
                            Toast.makeText(context, "请至少选择${minSelection}个条件", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        }
        return convertView
    }

    fun getCheckedItems(): List<T> {
        return items.filter { it.isChecked }
    }

    private fun uncheckAll() {
        getCheckedItems().forEach { it.isChecked = false }
    }
}
