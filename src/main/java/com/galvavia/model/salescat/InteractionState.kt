/*
 * Interaction-count filter choices that pair a request code with a label; the default entry has an
 * empty code.
 */
package com.galvavia.model.salescat

enum class InteractionState(val value: String, val label : String) {

    InteractionDefault("","不限"),
    InteractionZero("0","0次"),
    InteractionOne("1","1次以上"),
    InteractionTwo("2","2次以上"),
    InteractionThree("3","3次以上"),
    InteractionFour("4","4次以上"),
    InteractionFive("5","5次以上")

}
