package com.galvavia.display

import java.io.Serializable

/**
 * The business card a user hands out; it is kept with the user, so it is Serializable.
 */
interface IBasicCardDisplayable : Serializable {
    /**
     * Every field may be null.
     */
    val name: String?
    val position: String?
    val company: String?
    val headIconUrl: String?
    val coverUrl: String?
    val qrcode: String?
}
