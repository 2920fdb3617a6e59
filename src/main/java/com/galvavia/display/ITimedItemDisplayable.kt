package com.galvavia.display

/**
 * section is mutable so grouping can be attached to the item itself.
 */
interface ITimedItemDisplayable {
    val time: Long
    var section: SectionTimeWrapper<ITimedItemDisplayable>
    val content: String
    val title: String?
    val url: String
    val target: String
    val level: Int
}
