/*
 * System notification with a level, a time and a mutable time section for grouping.
 */
package com.galvavia.display

interface ISystemNotificationDisplayable: IDisplayable<Long> {
    val title: String
    var section: SectionTimeWrapper<ISystemNotificationDisplayable>
    val content: String
    val level: Int
    val time: Long
}
