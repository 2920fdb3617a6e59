package com.galvavia.display

/**
 * Shared base for the card and visitor displayables.
 */
interface IWechatDisplayable: IDisplayable<String> {
    val nickname: String?
    val avatar: String
    val openId: String
    val gender: Int
    val time: Long
    val remark: String
}
