/*
 * Parses a batch response into the SuccessItem list from "successList" and the CallRecord list
 * from "errorList"; only the errors are exposed.
 */
package com.galvavia.bean

import java.util.ArrayList
import org.json.JSONObject

class BatchResult(obj: JSONObject?) {
    private val successList = ArrayList<SuccessItem>().apply {
        obj?.optJSONArray("successList")?.let { array ->
            (0 until array.length()).mapNotNull { i ->
                array.optJSONObject(i)?.let { SuccessItem(it) }
            }.let { addAll(it) }
        }
    }

    /**
     * mapNotNull drops entries that are not objects. A null input or a missing key leaves the list
     * empty.
     */
    private val errorList = ArrayList<CallRecord>().apply {
        obj?.optJSONArray("errorList")?.let { array ->
            (0 until array.length()).mapNotNull { i ->
                array.optJSONObject(i)?.let { CallRecord(it) }
            }.let { addAll(it) }
        }
    }


    fun getErrors(): ArrayList<CallRecord> = this.errorList
}
