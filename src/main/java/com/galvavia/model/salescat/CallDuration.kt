/*
 * Call-length filter choices, each pairing a request code with its display label.
 */
package com.galvavia.model.salescat

enum class CallDuration(val value:String,val label:String) {
    DurationDefault("","不限"),
    Duration0("0","0秒"),
    Duration30("1","1-30秒"),
    Duration60("2","31-60秒"),
    Duration180("3","61-180秒"),
    Duration181("4","180秒以上")

}
