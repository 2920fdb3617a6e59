/*
 * Serializable saved user whose equality and hash cover username, password, headIcon and active
 * together.
 */
package com.galvavia.model

import java.io.Serializable

/**
 * 用户数据实体类,直接存在本地
 */
class StorageUser(val username: String,
                  val password: String,
                  var headIcon: String?, var active: Boolean) : Serializable {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // Only another StorageUser can be equal; null and other types give false.
        if ((other == null) || other !is StorageUser) {
            return false
        }

        return username == other.username
                && password == other.password
                && headIcon == other.headIcon
                && active == other.active
    }

    /**
     * Combines the four fields with multiplier 31; a null headIcon hashes to 0 and active adds 1
     * or 0, matching equals.
     */
    override fun hashCode(): Int {
        var result = username.hashCode()
        result = 31 * result + password.hashCode()
        result = 31 * result + headIcon.hashCode()
        result = 31 * result + (if (active) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "StorageUser(username=$username, password=$password, headIcon=$headIcon, isActive=$active)"
    }
}
