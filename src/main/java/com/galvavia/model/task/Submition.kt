/*
 * Extends the call-record submission with the follow-up result for one customer and serializes
 * both into one JSON string. The companion builds an instance keyed by cid, which is either taken
 * from a CallTask or passed in directly.
 */
package com.galvavia.model.task

import com.galvavia.model.type.FollowState
import com.galvavia.model.type.SubmitState
import org.json.JSONException
import org.json.JSONObject

class Submition : CallRecordSubmit() {
    var cid: Long? = null
    var contact: String? = null
    var department: String? = null
    var email: String? = null
    var followState: FollowState? = null
    var job: String? = null
    var phone: String? = null
    var productId: Long? = null
    var requirement: String? = null
    var remark: String? = null
    var scheduleTime: String? = null
    var state: SubmitState? = null
    var supplement: String? = null
    var type: Int? = null
    var groupId: String? = null

    companion object FACTORY {
        fun fromTask(currentTask: CallTask): Submition {
            val submit = Submition()
            submit.cid = currentTask.cid
            return submit
        }

        fun fromCid(cid: Long): Submition {
            val submit = Submition()
            submit.cid = cid
            return submit
        }
    }

    /**
     * Starts from the base call-record keys and adds the rest. followState and state are left out
     * only when set to 无, so a null value passes the check and reaches put with a null code.
     */
    override fun toJsonString(): String {

        val json: JSONObject = getJsonObject2()

        try {
            json.put("cid", cid)
            json.put("contact", contact)
            json.put("department", department)
            json.put("email", email)
            if (followState != FollowState.无) {
                json.put("followState", followState?.code)
            }
            json.put("job", job)
            json.put("phone", phone)
            json.put("productId", productId)
            json.put("remark", remark)
            json.put("requirement", requirement)
            if (!scheduleTime.isNullOrEmpty()) {
                json.put("scheduleTime", scheduleTime)
            }
            if (SubmitState.无 != state) {
                json.put("state", state?.code)
            }
            json.put("supplement", supplement)
            json.put("type", type)

            json.put("groupId", groupId)

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return json.toString()
    }
}
