/*
 * Section implementation that other code can create only through the FACTORY create methods, which
 * fix the selection rule at construction. The first create always uses singleRequired, and the
 * second takes the caller's SelectionOptions. withChildItems copies every other field into a new
 * holder, so a section's children can be swapped without losing its rule.
 */
package com.galvavia.filter.more.item

class SectionHolder<T : CheckableItem> private constructor(override val name: String,
                                                           override val sid: String,
                                                           override val childItems: List<T>,
                                                           override val itemType: FilterItemType,
                                                           private val sop: SelectionOptions?) : Section<T> {
    //未指定时按单选(必须选中其一)处理
    override val options: SelectionOptions
        get() = sop ?: SelectionOptions.PRESETS.singleRequired

    companion object FACTORY {
        /**
         * 创建(不可多选)的SectionHolder
         */
        fun <T : CheckableItem> create(name: String, sid: String, child: List<T>, itemType: FilterItemType): SectionHolder<T> {
            return SectionHolder(name, sid, child, itemType, SelectionOptions.PRESETS.singleRequired)
        }

        /**
         * 创建(可多选)的SectionHolder
         * @param sop 用来控制多选情况
         */
        fun <T : CheckableItem> create(name: String, sid: String,
                                       child: List<T>, itemType: FilterItemType, sop: SelectionOptions): SectionHolder<T> {
            return SectionHolder(name, sid, child, itemType, sop)
        }
    }

    override fun withChildItems(childItems: List<T>): Section<T> {
        // Passes sop rather than options, so a null rule stays null and still falls back to
        // singleRequired.
        return SectionHolder(name, sid, childItems, itemType, sop)
    }

    override fun toString(): String {
        // Prints the stored sop, which shows null while options reports singleRequired.
        return "SectionHolder(name='$name', sid='$sid', child=$childItems, itemType=$itemType, options=$sop)"
    }
}
