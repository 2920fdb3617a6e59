package com.galvavia.model.wechat

/**
 * What a visitor did with a shared card, by the server's "type", with the icon-font tag that the
 * visitor's track shows for it.
 */
enum class WechatVisitorAction(val type: String, val value: String) {
    VIEW_CARD("viewCard", "{ion_M名片_normal}"),
    CHAT("chat", "{ion_L聊天_normal}"),
    MAKE_CALL("makeCall", "{ion_D电话}"),
    VIEW_ARTICLE("viewArticle", "{ion_L浏览_normal}"),
    VIEW_PRODUCT("viewProduct", "{ion_C产品_normal}"),
    ADD_CONTACT("addContact", "{ion_L联系人}"),
    COPY_WECHAT("copyWechat", "{ion_W微信}"),
    LIKE("like", "{ion_D点赞_normal}"),
    SHARE_CARD("shareCard", "{ion_F分享}"),
    VIEW_OFFICIAL("viewOfficial", "{ion_G官网_normal}"),
    VIEW_ADDRESS("viewAddress", "{ion_D地址}"),
    COPY_EMAIL("copyEmail", "{ion_Y邮箱}"),
    SHARE_PRODUCT("shareProduct", "{ion_Z转发}"),
    SHARE_OFFICIAL("shareOfficial", "{ion_Z转发_2}"),
    SHARE_ARTICLE("shareArticle", "{ion_Z转发_2}"),
    /** Any type not listed above. */
    OTHER("", "{ion_C查看_checked}");

    companion object {
        @JvmStatic
        fun fromType(type: String?): WechatVisitorAction = values().firstOrNull { it.type == type } ?: OTHER
    }
}
