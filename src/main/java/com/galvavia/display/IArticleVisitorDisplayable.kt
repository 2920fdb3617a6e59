/*
 * Article entry for display: a fixed title and a mutable read flag.
 */
package com.galvavia.display

interface IArticleVisitorDisplayable: IDisplayable<String> {
    val title: String
    var isRead: Boolean
}
