package com.galvavia.bean

import org.json.JSONObject
import java.io.Serializable

/**
 * 微信访客（名片或轨迹里的 "guest" 对象）
 */
class Guest(json: JSONObject) : Serializable {
    /**
     * optString never gives null, so these getters never return null.
     */
    private val guestId: String? = json.optString("_id")
    private val nickName: String? = json.optString("nickName")
    /**
     * Only String fields, so the whole object can be serialized.
     */
    private val avatarUrl: String? = json.optString("avatarUrl")

    fun getGuestId() = guestId

    fun getNickName() = nickName

    fun getAvatarUrl() = avatarUrl
}
