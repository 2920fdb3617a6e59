/*
 * Card variant of IWechatDisplayable that adds card type, status, count, title and url.
 */
package com.galvavia.display

interface IWechatCardDisplayable : IWechatDisplayable {
    val cardType: Int
    val cardStatus: Int
    val cardCount: Int
    val cardTitle: String
    val cardUrl: String
}
