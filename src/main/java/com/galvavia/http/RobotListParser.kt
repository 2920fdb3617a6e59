/*
 * Parses robots from the top-level "data" array into TinyRobot items; elements that are not JSON
 * objects become null.
 */
package com.galvavia.http

import com.galvavia.bean.TinyRobot
import com.galvavia.display.IRobotBaseDisplayable
import com.galvavia.http.json.ObjectParser
import org.json.JSONArray
import org.json.JSONObject

class RobotListParser : ObjectParser<IRobotBaseDisplayable?>() {
    override fun getDataArray(rootJson: JSONObject): JSONArray {
        return rootJson.optJSONArray("data")
    }

    override fun parseItem(`val`: Any?): IRobotBaseDisplayable? {
        return if (`val` is JSONObject) TinyRobot(`val`) else null
    }
}
