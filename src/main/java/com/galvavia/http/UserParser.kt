/*
 * JsonParser that loads the data object into the shared User.getInstance() singleton and returns
 * whatever loadJson returns, so every parse goes through that one instance.
 */
package com.galvavia.http

import com.galvavia.http.json.JsonParser
import com.galvavia.model.User
import org.json.JSONObject

class UserParser : JsonParser<User>() {
    override fun parseData(json: JSONObject?): User? {
        return parseUser(json)
    }

    protected fun parseUser(json: JSONObject?): User? {
        return User.getInstance().loadJson(json)
    }
}
