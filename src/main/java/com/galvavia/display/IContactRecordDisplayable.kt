/*
 * Contact record for display: names, phone number, time, a ContactState, a connected flag, and
 * follow and customer ids.
 */
package com.galvavia.display

import com.galvavia.model.type.ContactState

interface IContactRecordDisplayable : IDisplayable<Any> {
    val name: String
    val contactName: String
    val phoneNumber: String
    val time: Long
    val state: ContactState
    val isConnected: Boolean
    val followId: Long
    val customerId: Long
}
