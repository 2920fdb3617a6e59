/*
 * Notice with a title, content, Long time, url and a list of target strings.
 */
package com.galvavia.display

interface INoticeDisplayable: IDisplayable<Long> {
    val title: String
    val content: String
    val time: Long
    val url: String
    val targets: List<String>
}
