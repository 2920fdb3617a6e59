/*
 * Pairs each phone-number filter option with a string code and a label.
 */
package com.galvavia.model.type

enum class FilterNumber(val code: String, val label: String) {
    FilterNumberAll("", "不限"),
    FilterIsNumber("1", "有号码"),
    FilterNoNumber("0", "没有有号码");



}
