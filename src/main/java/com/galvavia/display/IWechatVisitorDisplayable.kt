/*
 * Visitor profile for display built on IWechatDisplayable. It adds contact, tag, source and visit
 * fields, plus a default getter that groups the visitor's actions into dated sections for a list.
 */
package com.galvavia.display

import com.galvavia.support.TimeUtils

interface IWechatVisitorDisplayable : IWechatDisplayable {
    val visitorName: String?
    val phone: String
    val tags: List<String?>
    val location: String
    val source: String
    val lastVisitTime: Long?
    val actions: List<IVisitorActionDisplayable>
    /**
     * This is recomputed on every read with no caching; an empty actions list gives an empty list.
     */
    val sections: List<SectionTimeWrapper<IVisitorActionDisplayable>>
        get() {
            val actions = this.actions
            if (actions.isEmpty()) {
                return emptyList()
            }

            val sections = mutableListOf<SectionTimeWrapper<IVisitorActionDisplayable>>()
            actions.sortedByDescending {
                it.time
            }.forEach {
                // Actions are taken newest first. showTime is true for the first action and
                // whenever its day key from TimeUtils differs from the previous one; for example,
                // keys D2, D2, D1 give true, false, true.
                val sectionTime = TimeUtils.getStartOfDayMillis(it.time)
                sections.add(
                        SectionTimeWrapper(
                                sectionTime,
                                sections.isEmpty() || sections.last().time != sectionTime,
                                it
                        )
                )
            }

            return sections
        }
    val referer: String?
    val sessionId: String?
    val unionId: String?
    val company: String?
    val title: String?
}
