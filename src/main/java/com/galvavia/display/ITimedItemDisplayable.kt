/*
 * Timed visitor entry: nickname, nullable avatar url, action text, guest id, visit count and a
 * mutable section.
 */
package com.galvavia.display

interface ITimedItemDisplayable {
    val time: Long
    var section: SectionTimeWrapper<ITimedItemDisplayable>
    val nickname: String
    val avatarUrl: String?
    val actionText: String
    val guestId: String
    val visitCount: Int
}
