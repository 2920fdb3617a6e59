/*
 * Reads one call task, including its list of contacts, from a JSON object; outside the class its
 * fields can be read but not set.
 */
package com.galvavia.model.task

import com.galvavia.http.json.BaseItem
import org.json.JSONObject

class CallTask: BaseItem {
    var cid: Long? = null
        private set

    var companyName: String? = null
        private set

    var contact: String? = null
        private set

    var contacts: ArrayList<TaskContact>? = null
        private set

    var department: String? = null
        private set

    var job: String? = null
        private set

    var scope: String? = null
        private set

    var source: String? = null
        private set

    var city: String? = null
        private set

    var province: String? = null
        private set

    var category: String? = null
        private set

    var uniqueKey: String? = null
        private set

    var pendingId: Long? = null
        private set


    /**
     * With a null json every field becomes null and contacts becomes an empty list. With a JSON
     * object, missing string keys give empty strings through optString, and a missing cid or
     * pendingId gives 0 through optLong.
     */
    override fun fromJson(json: JSONObject?) {
        this.source = json?.optString("source")
        this.city = json?.optString("city")
        this.category = json?.optString("category")
        this.province = json?.optString("province")
        this.contact = json?.optString("contact")
        this.scope = json?.optString("scope")
        this.uniqueKey = json?.optString("uniqueKey")


        // contacts is always replaced by a fresh list, so nothing from an earlier parse is kept.
        // An entry that is not a JSON object comes back null from optJSONObject and is skipped,
        // and an empty array leaves the list empty.
        contacts = ArrayList<TaskContact>().also { list ->
            val jsoArr = json?.optJSONArray("contacts")
            jsoArr?.also {
                (0 until jsoArr.length()).map {
                    jsoArr.optJSONObject(it)
                }.apply m@{
                    if (isEmpty()) return@m
                    forEach {
                        it?.also {
                            val contacts2 = TaskContact(it)
                            list.add(contacts2)
                        }
                    }
                }
            }
        }
        this.companyName = json?.optString("companyName")
        this.job = json?.optString("job")
        this.department = json?.optString("department")

        this.cid = json?.optLong("cid")
        this.pendingId = json?.optLong("pendingId")

    }
}
