/*
 * Message for display with an Int type and its time kept as a String.
 */
package com.galvavia.display

interface IMessageDisplayable : IDisplayable<String> {
    val type: Int
    val content: String
    val sender: String
    val time: String
}
