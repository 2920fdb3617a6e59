/*
 * A page of recent call contacts: each item is created as an empty RecentCallContact, filled
 * through fromJson and returned as IContactRecordDisplayable, the same type that
 * ContactRecordParser produces.
 */
package com.galvavia.http

import com.galvavia.display.IContactRecordDisplayable
import com.galvavia.model.RecentCallContact
import com.galvavia.model.paging.PagedList
import org.json.JSONObject

class RecentCallContactParser2 : PagedList<IContactRecordDisplayable?>() {
    override fun parseItem(json: JSONObject): IContactRecordDisplayable {
        val recentCallContact = RecentCallContact()
        recentCallContact.fromJson(json)
        return recentCallContact
    }
}
