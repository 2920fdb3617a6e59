/*
 * Callback contract for reporting that the element at a given index changed to a new value.
 */
package com.galvavia.autotel.base

interface ItemCallback<T> {

    fun onValueChanged(index: Int, value: T)

}
