package com.galvavia.autotel.nim.extension

import org.json.JSONObject

/**
 * A sticker: its category and its item in that category.
 */
class StickerAttachment(val category: String, val item: String) : CustomAttachment(TYPE_STICKER) {

    override fun packData(): JSONObject {
        // The JSON keys differ from the property names: category goes as "catalog", item as
        // "chartlet".
        return JSONObject().put("catalog", category).put("chartlet", item)
    }

    companion object {
        const val TYPE_STICKER = 3
    }
}
