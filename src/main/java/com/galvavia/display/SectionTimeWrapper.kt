/*
 * Wraps a list item with a section time and a flag for showing that time, as built by
 * IWechatVisitorDisplayable.sections. Because it is Serializable, serializing a wrapper also
 * serializes data, which must then be serializable itself.
 */
package com.galvavia.display

import java.io.Serializable

class SectionTimeWrapper<out T>(
    val time: Long,
    val showTime: Boolean,
    val data: T): Serializable {
    /**
     * Two wrappers are equal only when time, showTime and data all match; data is compared by its
     * own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is SectionTimeWrapper<*>) return false

        if (time != other.time) return false
        if (showTime != other.showTime) return false
        if (data != other.data) return false

        return true
    }

    /**
     * Mixes the same three fields with 31 so that equal wrappers hash alike; null data counts as
     * 0.
     */
    override fun hashCode(): Int {
        var result = time.hashCode()
        result = 31 * result + (if (showTime) 1 else 0)
        result = 31 * result + (data?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SectionTimeWrapper(time=$time, showTime=$showTime, data=$data)"
    }


}
