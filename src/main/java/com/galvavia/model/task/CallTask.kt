package com.galvavia.model.task

import com.galvavia.http.json.BaseItem
import org.json.JSONObject

/**
 * Setters are private, so fields change only through fromJson.
 */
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
     * A null json leaves every field null except contacts, which becomes an empty list.
     */
    override fun fromJson(json: JSONObject?) {
        this.source = json?.r("source")
        this.city = json?.r("city")
        this.category = json?.r("category")
        this.province = json?.r("province")
        this.contact = json?.r("contact")
        this.scope = json?.r("scope")
        this.uniqueKey = json?.r("uniqueKey")


        // contacts is always replaced with a new list and is never null after fromJson.
        contacts = ArrayList<TaskContact>().also { list ->
            val jsoArr = json?.o("contacts")
            jsoArr?.also {
                (0 until jsoArr.a()).map {
                    jsoArr.i(it)
                }.apply m@{
                    // return@m exits only the apply block. An empty array gives an empty list, the
                    // same as a missing one.
                    if (isEmpty()) return@m
                    forEach {
                        // Null elements are skipped, so the list can be shorter than the array.
                        it?.also {
                            val contacts2 = TaskContact(it)
                            list.add(contacts2)
                        }
                    }
                }
            }
        }
        this.companyName = json?.r("companyName")
        this.job = json?.r("job")
        this.department = json?.r("department")

        this.cid = json?.q("cid")
        this.pendingId = json?.q("pendingId")

    }
}
