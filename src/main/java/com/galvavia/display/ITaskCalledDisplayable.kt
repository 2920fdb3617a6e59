/*
 * Called entry of a task: name, number, call status, duration, retry count, start time and a
 * ContactState.
 */
package com.galvavia.display

import com.galvavia.model.type.ContactState

interface ITaskCalledDisplayable : IDisplayable<String> {
    val name: String
    val number: String
    val callStatus: Int
    val duration: Long
    val retryCount: Int
    val startTime: Long
    val state: ContactState
}
