/*
 * Pairs each contact state with a string code and a label, and getValue returns that label for
 * StringProvider.
 */
package com.galvavia.model.type

import com.galvavia.common.StringProvider

enum class ContactState(val code: String, val label: String) : StringProvider {
    /**
     * Codes do not follow declaration order, since ContactStateDeal uses 15 between 4 and 5, so
     * look entries up by code rather than by ordinal.
     */
    ContactStateAll("", "全部"),
    ContactStateClue("1", "线索"),
    ContactStateInitial("2", "初访"),
    ContactStateIntent("3", "意向"),
    ContactStateOffer("4", "报价"),
    ContactStateDeal("15", "成交"),
    ContactStateAnswered("5", "已接听"),
    ContactStateBusy("6", "客户正忙"),
    ContactStateSchedule("7", "下次再打"),
    ContactStateRefused("8", "拒绝沟通"),
    ContactStateReject("9", "电话拒接"),
    ContactStateMissed("10", "电话未接"),
    ContactStateInfoError("11", "信息错误"),
    ContactStateNumberWrong("12", "号码空号"),
    ContactStateSuspending("16", "停机关机"),
    ContactStateOverdue("19", "已欠费"),
    ContactStateCallLimit("20","呼出限制");

    override fun getValue(): String = label


}
