/*
 * Entry with a count, a text and a time that may be null.
 */
package com.galvavia.display

interface ICountedEntryDisplayable {
    val count: Int
    val time: Long?
    val text: String
}
