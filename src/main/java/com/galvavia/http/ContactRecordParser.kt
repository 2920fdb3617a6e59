/*
 * A page of contact records for display: each item is built as a RobotIntercutRecord from its JSON
 * object, so callers see only the IContactRecordDisplayable interface.
 */
package com.galvavia.http

import com.galvavia.bean.RobotIntercutRecord
import com.galvavia.display.IContactRecordDisplayable
import com.galvavia.model.paging.PagedList
import org.json.JSONObject

class ContactRecordParser : PagedList<IContactRecordDisplayable?>() {
    override fun parseItem(json: JSONObject): IContactRecordDisplayable {
        return RobotIntercutRecord(json)
    }
}
