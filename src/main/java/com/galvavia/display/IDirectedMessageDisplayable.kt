/*
 * Message holding a String value, a direction, sender, content and a mutable time section.
 */
package com.galvavia.display

interface IDirectedMessageDisplayable : IValueHolder<String>{
    val time: Long
    var section: SectionTimeWrapper<IDirectedMessageDisplayable>
    val content: String
    val sender: String
    val direction: MessageDirection
}
