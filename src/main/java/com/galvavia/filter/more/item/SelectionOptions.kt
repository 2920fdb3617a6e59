/*
 * Pair of maximum and minimum selection counts, compared by content. FilterGridAdapter uses it
 * through ==, and PRESETS holds the shared single-choice rules.
 */
package com.galvavia.filter.more.item

import java.io.Serializable

class SelectionOptions(val maxSelection: Int, val minSelection: Int) : Serializable {

    companion object PRESETS {
        //单独选中, 且必须选中其一
        val singleRequired = SelectionOptions(1, 1)

        //单独选中, 可以不选中任务一项
        val singleOptional = SelectionOptions(1, 0)

        private val unbounded = SelectionOptions(Int.MAX_VALUE, Int.MIN_VALUE)
    }

    override fun toString(): String {
        return "($maxSelection, $minSelection)"
    }

    override fun equals(other: Any?): Boolean {
        return other is SelectionOptions && other.maxSelection == maxSelection && other.minSelection == minSelection
    }

    override fun hashCode(): Int {
        // Matches equals on both fields. With Int.MAX_VALUE the multiplication overflows and
        // wraps, which still gives a stable hash.
        return maxSelection * 31 + minSelection
    }
}
