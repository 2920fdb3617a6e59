package com.galvavia.bean

import org.json.JSONObject
import java.io.Serializable

/**
 * 访客详情里的访客本人（"guest" 对象）
 */
class GuestVisitor(json: JSONObject) : Serializable {
    /**
     * The key here is "nickname", all lower case, unlike Guest's "nickName".
     */
    private val nickname: String? = json.optString("nickname")
    private val token: String? = json.optString("token")
    private val phone: String? = json.optString("phone")
    private val gender: String? = json.optString("gender")
    /**
     * optString never gives null, so these getters never return null.
     */
    private val accid: String? = json.optString("accid")

    fun getNickname() = nickname

    fun getToken() = token

    fun getPhone() = phone

    fun getGender() = gender

    fun getAccid() = accid
}
