/*
 * Listener contract for being told that the element at a given index changed to a new value.
 */
package com.galvavia.autotel.base

interface ItemListener<T> {

    fun onValueChanged(index: Int, value: T)

}
