/*
 * Builds a robot summary from JSON for the robot display interface and parses the nested task into
 * RobotTinyTask when it is present. The state is resolved once by matching the numeric status, as
 * text, against the RobotState values, falling back to RobotOffline. The robot's "_id" string is
 * its key.
 */
package com.galvavia.bean

import com.galvavia.display.IRobotBaseDisplayable
import com.galvavia.model.salescat.RobotState
import org.json.JSONObject

class TinyRobot(json: JSONObject) : IRobotBaseDisplayable {
    private val status = json.optInt("status")
    private val phone = json.optString("phone")
    private val robotId = json.optString("_id")
    private val matchCarrier = json.optBoolean("matchCarrier")
    /**
     * Left null when the task key is absent or does not hold an object.
     */
    private val task = json.optJSONObject("task")?.let {
        RobotTinyTask(it)
    }
    private val used = json.optInt("used")
    private val expires = json.optString("expires")
    private val mName = json.optString("name")
    private val identity = json.optString("identity")
    private val robotState = kotlin.run {
        RobotState.values().find {
            it.getStateValue() == status.toString()
        }
    }?: RobotState.RobotOffline

    override fun getKey(): Any {
        return getId()
    }

    override val name: String get() {
        return mName ?: ""
    }

    override val state: RobotState get() {
        return robotState
    }

    override val description: String get() {
        return identity ?: ""
    }

    fun getId(): String {
        return robotId ?: ""
    }

    override fun updateFromJson(json: JSONObject) {
    }
}
