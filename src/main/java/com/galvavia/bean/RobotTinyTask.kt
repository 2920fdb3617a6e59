/*
 * Keeps a robot task's id, name and status from JSON in a Serializable object.
 */
package com.galvavia.bean

import org.json.JSONObject
import java.io.Serializable

class RobotTinyTask(json: JSONObject) : Serializable {
    private val taskId = json.optString("_id")
    private val taskName = json.optString("name")
    private val taskStatus = json.optInt("status")
}
