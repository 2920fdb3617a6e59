/*
 * Pending robot item: name, category, status, message, time and an Int priority.
 */
package com.galvavia.display

interface IRobotPendingDisplayable : IDisplayable<String> {
    val name: String
    val category: String
    val status: String
    val message: String
    val time: Long
    val priority: Int
}
