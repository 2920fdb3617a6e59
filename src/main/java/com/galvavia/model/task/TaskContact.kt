/*
 * Holds one contact of a call task; its fields are filled once from a JSON object in the
 * constructor and cannot be set from outside.
 */
package com.galvavia.model.task

import org.json.JSONObject

class TaskContact(json: JSONObject?) {
     var name: String? = null
         private set

     var job: String? = null
          private set

     var department: String? = null
          private set

     var tel: String? = null
          private set

     var email: String? = null
          private set

     var source: String? = null
          private set

     var sourceName: String? = null
          private set

     var productName: String? = null
          private set

     var type: Int? = null
          private set

    /**
     * A null json leaves every field null. Otherwise absent keys read as empty strings, and an
     * absent type reads as 0.
     */
    init {
        this.source = json?.optString("source")
        this.job = json?.optString("job")
        this.sourceName = json?.optString("sourceName")
        this.productName = json?.optString("productName")
        this.tel = json?.optString("tel")
        this.department = json?.optString("department")
        this.name = json?.optString("name")
        this.type = json?.optInt("type")
        this.email = json?.optString("email")
    }

    /**
     * True only when type equals 0; a null type gives false.
     */
    fun isTypeZero(): Boolean {
        return type?.let {
            it == 0
        }?: false
    }
}
