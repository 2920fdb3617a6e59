/*
 * Holds the data of one call record and turns it into a JSON object for submission. Subclasses
 * start from getJsonObject2 and add their own keys before serializing.
 */
package com.galvavia.model.task

import org.json.JSONObject
import java.io.Serializable

open class CallRecordSubmit : Serializable {
    var followId: Long? = null//	跟进id
    var callTime: String? = null//	呼叫时间
    var endTime: String? = null//	呼叫结束时间
    var duration: Int = 0//	双方接通时间
    var recordingDuration: Int = 0//	录音时长
    var recordingUrl: String? = null//	录音地址
    var actualDuration: Int = 0//	通话时长	接通时间到挂机时间
    var followLastTime: Long? = null//	距上次跟进时间
    var uniqueKey: String? = null


    /**
     * Builds the shared call-record JSON. followId and followLastTime are written only when they
     * are non-null and above zero, and uniqueKey only when it is non-empty. The three durations
     * are always written, so an unset duration goes out as 0.
     */
    protected fun getJsonObject2(): JSONObject {
        val json = JSONObject()
        followId?.also {
            if (it > 0L) {
                json.put("followId", it)
            }
        }
        endTime.let {
            json.put("endTime", it)
        }
        callTime.let {
            json.put("callTime", it)
        }
        recordingUrl.let {
            json.put("recordingUrl", it)
        }
        json.put("recordingDuration", recordingDuration)
        json.put("duration", duration)
        json.put("actualDuration", actualDuration)

        followLastTime?.also {
            if (it > 0L) {
                json.put("followLastTime", it)
            }
        }

        if (!uniqueKey.isNullOrEmpty()) {
            json.put("uniqueKey", uniqueKey)
        }
        return json
    }

    open fun toJsonString(): String {
        return getJsonObject2().toString()
    }
}
