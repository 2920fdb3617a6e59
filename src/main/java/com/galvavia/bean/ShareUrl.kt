/*
 * Reads the url field from a JSON object into one private property.
 */
package com.galvavia.bean

internal class ShareUrl(json: org.json.JSONObject) {
    private val url: String? = json.optString("url")
}
