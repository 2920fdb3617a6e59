/*
 * Loads the response's data object into User.getInstance() through loadJson and returns what
 * loadJson gives back.
 */
package com.galvavia.http

import com.galvavia.http.json.JsonParser
import com.galvavia.model.User
import org.json.JSONObject

class UserParser2 : JsonParser<User?>() {
    override fun parseData(data: JSONObject?): User {
        return User.getInstance().loadJson(data)
    }
}
