/*
 * CheckableItem carrying an optional payload. isInitiallyChecked records the constructor's
 * isChecked and does not follow later changes.
 */
package com.galvavia.filter.more.item

class ItemHolder<T>(override val name: String, override val id: String,
                    val data: T?, override var isChecked: Boolean = false) : CheckableItem {
    override val isInitiallyChecked: Boolean = isChecked

    override fun toString(): String {
        return "ItemHolder(name='$name', id='$id', data=$data, isChecked=$isChecked)"
    }
}
