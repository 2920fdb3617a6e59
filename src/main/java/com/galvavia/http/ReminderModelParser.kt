/*
 * JsonParser that turns the data object into a ReminderModel, returning null instead of building
 * one when the object is null.
 */
package com.galvavia.http

import com.galvavia.bean.ReminderModel
import com.galvavia.display.IReminderDisplayable
import com.galvavia.http.json.JsonParser
import org.json.JSONObject

class ReminderModelParser : JsonParser<IReminderDisplayable>() {
    override fun parseData(json: JSONObject?): IReminderDisplayable? {
        return parseReminder(json)
    }

    protected fun parseReminder(json: JSONObject?): IReminderDisplayable? {
        return json?.let { ReminderModel(it) }
    }

}
