/*
 * Follow-up stages with integer codes; Submition leaves followState out when it is 无 (-1).
 */
package com.galvavia.model.type

enum class FollowState(val code: Int) {
    无(-1),
    线索(1),
    初访(2),
    意向(3),
    报价(4),
    成交(15);


}
