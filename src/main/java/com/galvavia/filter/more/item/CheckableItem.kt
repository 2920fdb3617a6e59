package com.galvavia.filter.more.item

/**
 * 分组中可复选的功能选项
 * 属于某一特定分组
 */
interface CheckableItem {
    /**
     * 功能名称
     */
    val name: String
    /**
     * 功能Id
     */
    val id: String
    /**
     * 功能状态, 是否已选择
     */
    var isChecked: Boolean

    /**
     * 功能初始是否选中
     */
    val isInitiallyChecked: Boolean
}
