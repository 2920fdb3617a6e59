package com.galvavia.display

import java.io.Serializable

/**
 * Shared base for the card and visitor displayables; Serializable, so that a screen can hand one
 * to the next (VisitorConfig, VisitorEditorActivity).
 */
interface IWechatDisplayable: IDisplayable<String>, Serializable {
    val nickname: String?
    val avatar: String
    val openId: String
    val followStatus: Int
    val time: Long
    val remark: String
}
