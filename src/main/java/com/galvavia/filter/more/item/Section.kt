/*
 * Describes a named filter group: its checkable children, its selection rule and its display kind.
 * withChildItems yields a Section holding the given children.
 */
package com.galvavia.filter.more.item

interface Section<T : CheckableItem> {
    /**
     * 当前分组显示名称
     */
    val name: String

    /**
     * 当前分组id
     */
    val sid: String

    /**
     * 是否支持多选
     */
    val options: SelectionOptions

    /**
     * 为新的子条目生成一个替换后的SectionHolder
     */
    fun withChildItems(childItems: List<T>): Section<T>

    /**
     * 子条目
     */
    val childItems: List<T>

    val itemType: FilterItemType
}
