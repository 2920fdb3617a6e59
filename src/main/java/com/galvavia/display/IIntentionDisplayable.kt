package com.galvavia.display

/**
 * section is mutable, so time grouping can be set on the item itself.
 */
interface IIntentionDisplayable : IDisplayable<String> {
    val title: String
    var section: SectionTimeWrapper<IIntentionDisplayable>
    val content: String
    val status: String
    val time: Long
}
