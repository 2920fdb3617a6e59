package com.galvavia.bean

import com.galvavia.display.IBasicCardDisplayable
import org.json.JSONObject

/**
 * 用户的电子名片
 */
class BasicCard(json: JSONObject) : IBasicCardDisplayable {
    /**
     * optString never gives null, so these are never null; a missing field is an empty string.
     */
    override val name: String? = json.optString("name")
    override val position: String? = json.optString("position")
    override val company: String? = json.optString("company")
    override val headIconUrl: String? = json.optString("headIcon")
    override val coverUrl: String? = json.optString("cover")
    override val qrcode: String? = json.optString("qrcode")
    /**
     * phone and wechat are on the card but not on its display interface.
     */
    val phone: String? = json.optString("phone")
    val wechat: String? = json.optString("wechat")
}
