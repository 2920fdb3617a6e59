package com.galvavia.display

/**
 * section is nullable and mutable, so time grouping can be set or cleared on the item itself.
 */
interface IIntentionDisplayable : IDisplayable<String> {
    val title: String
    var section: SectionTimeWrapper<IIntentionDisplayable>?
    val content: String
    val status: String
    val time: Long
}
