/*
 * Flag-count filter choices, each pairing a request code with its display label.
 */
package com.galvavia.model.salescat

enum class CallSalesFlag(val value:String,val label:String) {
    FlagDefault("","不限"),
    FlagZero("0","0个"),
    FlagOne("1","1个以上"),
    FlagTwo("2","2个以上"),
    FlagThree("3","3个以上"),
    FlagFour("4","4个以上"),
    FlagFive("5","5个以上")

}
