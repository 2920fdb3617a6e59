/*
 * Reminder with a title, content, remind time, target and an Int repeat type.
 */
package com.galvavia.display

interface IReminderDisplayable: IDisplayable<Long> {
    val title: String
    val content: String
    val remindTime: Long
    val target: String
    val repeatType: Int
}
