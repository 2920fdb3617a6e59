/*
 * Names the phone-type filter options, each with a display title.
 */
package com.galvavia.model.type

enum class FilterPhone(val title: String) {
    TypeNone(""),
    TypeTel("固话"),
    TypePhone("手机"),
    TypeTelORPhone("手机或固话");

}
