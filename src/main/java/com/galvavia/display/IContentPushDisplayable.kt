/*
 * Pushed content item with a title, content, an Int type and a push time.
 */
package com.galvavia.display

interface IContentPushDisplayable : IDisplayable<String> {
    val title: String
    val content: String
    val type: Int
    val pushTime: Long
}
