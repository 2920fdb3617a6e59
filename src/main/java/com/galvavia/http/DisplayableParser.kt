/*
 * Builds a GuestRef from the response's data object and returns it as an ITimeRangeDisplayable;
 * null data is passed on unchanged.
 */
package com.galvavia.http

import com.galvavia.bean.GuestRef
import com.galvavia.display.ITimeRangeDisplayable
import com.galvavia.http.json.JsonParser
import org.json.JSONObject

class DisplayableParser : JsonParser<ITimeRangeDisplayable?>() {
    override fun parseData(data: JSONObject?): ITimeRangeDisplayable {
        return GuestRef(data)
    }
}
