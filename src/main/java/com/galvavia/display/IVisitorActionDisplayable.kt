/*
 * One visitor action: a time, a WechatVisitorAction, and a nullable content and remark.
 */
package com.galvavia.display

import com.galvavia.model.wechat.WechatVisitorAction

interface IVisitorActionDisplayable {
    val time: Long
    val action: WechatVisitorAction
    val content: String?
    val remark: String?
}
