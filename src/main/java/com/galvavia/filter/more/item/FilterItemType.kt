/*
 * Display kinds a Section reports through itemType: one list and three grids.
 */
package com.galvavia.filter.more.item

enum class FilterItemType {
    ITEM_TYPE_LIST,
    ITEM_TYPE_GRID,
    ITEM_TYPE_GRID_EXTENDABLE,
    ITEM_TYPE_GRID_MORE;
}
