/*
 * Call outcomes with integer codes; Submition leaves state out when it is 无 (-1).
 */
package com.galvavia.model.type

enum class SubmitState(val code: Int) {
    无(-1),
    已接听(5),
    客户正忙(6),
    下次再打(7),
    拒绝沟通(8),
    电话拒接(9),
    电话未接(10),
    信息错误(11),
    号码空号(12),
    停机关机(16);

}
