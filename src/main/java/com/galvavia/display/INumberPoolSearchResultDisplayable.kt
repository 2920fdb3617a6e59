/*
 * Number search result whose count may be null, unlike the string fields.
 */
package com.galvavia.display

interface INumberPoolSearchResultDisplayable : IDisplayable<String> {
    val number: String
    val city: String
    val operator: String
    val status: String
    val count: Long?
}
