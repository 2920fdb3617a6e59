/*
 * A panel that lists CheckableItems for one filter section and lets the user check them within
 * limits set by maxCount and minCount. On creation it inflates its layout and builds an inner
 * ChildAdapter, which draws each row with ChildViewHolder and decides on every tap how the checked
 * flags change. Callers set a title with setSectionName, register a callback with
 * setOnResultCallback and pass the items to setData. The callback gets true and null from the back
 * button and true plus the checked items from the confirm button; in the single-required case it
 * fires straight from a tap.
 */
package com.galvavia.filter.more

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast

import com.galvavia.autotel.R
import com.galvavia.common.decoration.PaddingDividerItemDecoration
import com.galvavia.filter.more.adapter.FilterBaseAdapter
import com.galvavia.filter.more.adapter.FilterViewHolder
import com.galvavia.filter.more.item.CheckableItem
import com.galvavia.filter.more.item.SelectionOptions

@SuppressLint("ViewConstructor")
class ExtendChildFilterView<T : CheckableItem>(
    context: Context,
    maxCount: Int,
    minCount: Int) : FrameLayout(context) {
    private val recyclerView: RecyclerView
    private var backButton: ImageView
    private var confirmButton: AppCompatTextView
    private var titleText: AppCompatTextView
    private val adapter: ChildAdapter
    /**
     * The callback is read only when a click happens, so it may be registered before or after
     * setData; while it is null, taps still change the checked flags but nothing is reported.
     */
    private var resultCallback: ((Boolean, List<T>?) -> Unit)? = null

    init {
        View.inflate(context, R.layout.item_filter_child_layout, this)
        recyclerView = findViewById(R.id.item_filter_child_recycler)
        backButton = findViewById(R.id.item_filter_child_back)
        confirmButton = findViewById(R.id.item_filter_child_confirm)
        titleText = findViewById(R.id.item_filter_child_title)

        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.VERTICAL
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(PaddingDividerItemDecoration(context, 0f, 0f).apply {
            setDividerColor(Color.parseColor("#eeeeee"))
        })
        // The limits are handed to the adapter, which applies them on each row tap rather than at
        // confirm time.
        adapter = ChildAdapter(context, maxCount, minCount)
        recyclerView.adapter = adapter
    }

    /**
     * Returns this so that setting the title can be chained with other setup calls.
     */
    fun setSectionName(sectionName: CharSequence): ExtendChildFilterView<T> {
        titleText.text = sectionName
        return this
    }

    /**
     * Both button listeners capture this data list, so calling setData again rewires them to the
     * new list.
     */
    fun setData(data: List<T>) {
        adapter.setItems(data)

        // Back reports true with a null list, which lets the caller tell a cancel from a confirm.
        backButton.setOnClickListener {
            resultCallback?.invoke(true, null)
        }

        // Builds a fresh list of the checked entries in list order; for example, items A, B, C
        // with B and C checked give [B, C].
        confirmButton.setOnClickListener {
            resultCallback?.invoke(true, mutableListOf<T>().apply {
                data.forEach {
                    if (it.isChecked) {
                        add(it)
                    }
                }
            })
        }
    }

    fun setOnResultCallback(callback: ((Boolean, List<T>?) -> Unit)?) {
        this.resultCallback = callback
    }

    /**
     * The adapter is an inner class so that the single-required branch can call the outer view's
     * resultCallback directly.
     */
    inner class ChildAdapter(context: Context,
                             private val maxCount: Int,
                             private val minCount: Int) : FilterBaseAdapter<T>(context) {
        /**
         * viewType is ignored, so every row gets a ChildViewHolder.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder<T> {
            return createHolder(parent, viewType)
        }

        @Suppress("UNCHECKED_CAST")
        override fun onBindViewHolder(holder: FilterViewHolder<T>, position: Int) {
            bindHolder(holder as FilterViewHolder<T>?, position)
        }

        fun createHolder(parent: ViewGroup?, viewType: Int): FilterViewHolder<T> {
            return ChildViewHolder(LayoutInflater.from(context).inflate(R.layout.item_filter_child_item, parent, false))
        }

        @Suppress("UNCHECKED_CAST")
        fun bindHolder(holder: FilterViewHolder<T>?, position: Int) {
            val item = getItem(position) as T
            holder?.bind(item)

            // The listener is set again on each bind, so it always acts on the item bound at this
            // position.
            holder?.itemView?.setOnClickListener {
                // This is the state the tap asks for, the opposite of the current flag.
                val show = if (item.isChecked) false else true
                // When maxCount is below the single-required limit, taps toggle freely with no
                // count check and no report.
                if (maxCount < SelectionOptions.singleRequired.maxSelection) {
                    item.isChecked = show
                    notifyDataSetChanged()
                } else if (SelectionOptions(maxCount, minCount) == SelectionOptions.singleOptional) {
                    // 单选可选
                    clearSelection()
                    // show was taken before the clear, so tapping the checked item leaves nothing
                    // checked, while tapping another item moves the single check to it.
                    item.isChecked = show
                    notifyDataSetChanged()
                } else if (maxCount == SelectionOptions.singleRequired.maxSelection) {
                    // 单选且必须选
                    clearSelection()
                    // This branch is reached only when the pair is not equal to singleOptional,
                    // since that test comes first. The result is sent at once, without
                    // notifyDataSetChanged.
                    item.isChecked = show
                    // Unchecking the chosen item reports an empty list, not null.
                    resultCallback?.invoke(true, if (show) listOf(item) else emptyList())
                } else {
                    // 多选模式
                    val selectedItems = getSelectedItems()
                    if (show) {
                        // For example, with maxCount 3 and 3 items already checked, a fourth tap
                        // is refused and that item's flag stays false.
                        if (selectedItems.size < maxCount) {
                            // 可选中
                            item.isChecked = show
                        } else {
                            // 不可选中
                            item.isChecked = false
                            Toast.makeText(context, "条件选择数量超过最大值!", Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        // Unchecking is allowed when minCount is negative or when one fewer still
                        // meets it; for example, with minCount 1 and 1 item checked the result
                        // would be 0, so the item stays checked.
                        if ((minCount >= 0 && selectedItems.size - 1 >= minCount) || minCount < 0) {
                            // 可取消
                            item.isChecked = show
                        } else {
                            // 不可取消
                            item.isChecked = true
                            Toast.makeText(context, "请至少选择${minCount}个条件", Toast.LENGTH_SHORT).show()
                        }
                    }
                    // Redraws all rows so that every checkmark matches the flags after a refused
                    // or accepted tap.
                    notifyDataSetChanged()
                }
            }
        }

        /**
         * Walks the adapter's whole items list, so the count covers every item, not only the rows
         * on screen.
         */
        private fun getSelectedItems(): List<T> {
            return mutableListOf<T>().apply {
                items.forEach {
                    val insideItem = it as T
                    if (insideItem.isChecked) {
                        add(insideItem)
                    }
                }
            }
        }

        /**
         * Only clears the flags; the callers refresh the list or report afterwards.
         */
        private fun clearSelection() {
            getSelectedItems().forEach {
                it.isChecked = false
            }
        }
    }
}
