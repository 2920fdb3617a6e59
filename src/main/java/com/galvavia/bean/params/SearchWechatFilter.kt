/*
 * Collects optional search filters and serializes them with toJson into a JSON string. Only the
 * fields that are set are added, except index, which is always present and starts at 1. The
 * setters take nullable values, so passing null removes that filter from the output.
 */
package com.galvavia.bean.params

import java.io.Serializable
import org.json.JSONObject

class SearchWechatFilter : Serializable {

    private var deptId: Long? = null
    private var staff: Long? = null
    internal var status: Int? = null
    internal var readState: Int? = null
    internal var hasPhone: Boolean? = null
    internal var interactions: Int? = null
    internal var startTime: String? = null
    internal var endTime: String? = null
    internal var liveness: Int? = null
    /**
     * Page index. It is always written to the JSON and defaults to 1.
     */
    internal var index: Int = 1

    fun setIndex(index: Int) {
        this.index = index
    }

    fun setStatus(status: Int?) {
        this.status = status
    }

    fun setReadState(readState: Int?) {
        this.readState = readState
    }

    fun setHasPhone(hasPhone: Boolean?) {
        this.hasPhone = hasPhone
    }

    fun setInteractions(interactions: Int?) {
        this.interactions = interactions
    }

    fun setStartTime(startTime: String?) {
        this.startTime = startTime
    }

    fun setEndTime(endTime: String?) {
        this.endTime = endTime
    }

    fun setLiveness(liveness: Int?) {
        this.liveness = liveness
    }

    fun toJson(): String {
        val jsonObject = JSONObject()
        jsonObject.put("index", this.index)
        this.deptId?.let { jsonObject.put("deptId", it) }
        this.staff?.let { jsonObject.put("staff", it) }
        this.status?.let { jsonObject.put("status", it) }
        this.readState?.let { jsonObject.put("readState", it) }
        this.hasPhone?.let { jsonObject.put("hasPhone", it) }
        this.interactions?.let { jsonObject.put("interactions", it) }
        // The time range is nested under "time" with "min" and "max" keys. It is emitted when at
        // least one bound is set, e.g. only startTime "a" gives "time":{"min":"a"}.
        if (this.startTime != null || this.endTime != null) {
            val timeJsonObject = JSONObject()
            this.startTime?.let { timeJsonObject.put("min", it) }
            this.endTime?.let { timeJsonObject.put("max", it) }
            jsonObject.put("time", timeJsonObject)
        }
        this.liveness?.let { jsonObject.put("liveness", it) }
        // The result is compact JSON text, and keys with null values are absent.
        return jsonObject.toString()
    }
}
