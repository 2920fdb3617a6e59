/*
 * Sort choices whose value is a JSON snippet for the request: the time, duration and times fields
 * use "asc" or "desc", while status uses 1 and -1.
 */
package com.galvavia.model.salescat

import android.text.TextUtils
import com.galvavia.common.StringProvider

enum class SaleSort(private val value: String, private val label: String) : StringProvider {


    CallDefault("", ""),

    CallTimeAsce("{\"startTime\":\"asc\"}", "拨打时间升序"),
    CallTimeDesc("{\"startTime\":\"desc\"}", "拨打时间降序"),
    CallDurationAsce("{\"duration\":\"asc\"}", "通话时长升序"),
    CallDurationDesc("{\"duration\":\"desc\"}", "通话时长降序"),
    InteractionAsce("{\"times\":\"asc\"}", "互动次数升序"),
    InteractionDesc("{\"times\":\"desc\"}", "互动次数降序"),
    RobotStateAsce("{\"status\":1}", "状态升序"),
    RobotStateDesc("{\"status\":-1}", "状态降序"),
    ;

    fun getSortValue(): String {
        return value
    }

    /**
     * An empty label falls back to a fixed text, so CallDefault still shows something.
     */
    override fun getValue(): String {
        return if (!TextUtils.isEmpty(label)) label else "默认排序"
    }


}
