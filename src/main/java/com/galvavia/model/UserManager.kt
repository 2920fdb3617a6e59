/*
 * Keeps the accounts saved for login, loaded once from TeleStorage under "saved_users"; each
 * change writes the whole list back.
 */
package com.galvavia.model

import android.os.Build
import com.galvavia.common.TeleStorage

class UserManager private constructor() {
    val users: ArrayList<StorageUser> by lazy {
        TeleStorage.instance.getList("saved_users") ?: ArrayList()
    }

    /**
     * Deactivates the current entry, then appends a new active user with no head icon, or moves a
     * match to the front with the new password and its old head icon; matching trims the name.
     */
    fun upsertUser(username: String, password: String) {
        users.find { it.active }?.apply {
            active = false
        }
        if (users.find { it.username == username.trim() } == null) {
            users.add(StorageUser(username, password, null, true))
        } else {
            users.find { it.username == username.trim() }?.apply {
                active = true
                users.remove(this)
                users.add(0, StorageUser(this.username, password, headIcon, true))
            }
        }
        persist()
    }

    /**
     * The second argument becomes the entry's head icon; with no match the list is still
     * persisted.
     */
    fun updateToken(username: String, token: String?) {
        users.find { it.username == username.trim() }?.apply {
            headIcon = token
        }
        persist()
    }

    fun removeUser(username: String) {
        // Before API 24 only the first match is removed; removeIf removes every match.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            users.find { it.username == username.trim() }?.apply {
                users.remove(this)
            }
        } else {
            users.removeIf { it.username == username.trim() }
        }
        persist()
    }

    fun persist() {
        TeleStorage.instance.putList("saved_users", users)
    }

    companion object {
        val instance: UserManager by lazy {
            UserManager()
        }
    }
}
