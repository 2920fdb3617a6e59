/*
 * Pairs each time-range filter option with a string code and a label held in date.
 */
package com.galvavia.model.type

enum class FilterTime(val code: String, val date: String) {
    FilterTimeAll("", ""),
    FilterTimeTo3Days("1", "3天内"),
    FilterTime3To5Days("2", "3-5天"),
    FilterTime5To7Days("3", "5-7天"),
    FilterTime7To15Days("4", "7-15天"),
    FilterTimeOver15Days("5", "15天以上");


}
