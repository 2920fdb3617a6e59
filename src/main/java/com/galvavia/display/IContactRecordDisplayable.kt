package com.galvavia.display

import com.galvavia.model.type.ContactState

/**
 * The only displayable in this package parameterised with Any rather than String or Long.
 */
interface IContactRecordDisplayable : IDisplayable<Any> {
    val name: String
    val phone: String
    val remark: String
    val duration: Long
    val state: ContactState
    val isConnected: Boolean
    val timestamp: Long
    val customerId: Long
}
