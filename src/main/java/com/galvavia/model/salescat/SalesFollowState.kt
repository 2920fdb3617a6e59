/*
 * Follow-up filter choices; the default entry has an empty code and label but a non-empty
 * description.
 */
package com.galvavia.model.salescat

enum class SalesFollowState(val value: String, private val label:String,val description : String) {

    FollowDefault("", "", "全部"),
    FollowUp("1", "已跟进", "已跟进"),
    FollowNo("0", "未跟进", "未跟进"),

}
