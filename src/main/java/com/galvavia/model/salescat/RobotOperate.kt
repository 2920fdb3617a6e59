/*
 * Robot actions, each with a private code and a label; through StringProvider, getValue returns
 * the label and not the code.
 */
package com.galvavia.model.salescat

import com.galvavia.common.StringProvider

enum class RobotOperate(private val value: String, val label: String) : StringProvider {

    ActionMove("0", "转移"),
    ActionDisable("1", "禁用"),
    ActionEnable("2", "启用"),
    ActionInsert("3", "插播"),
    ActionReboot("4", "重启"),

;

    override fun getValue(): String {
        return label
    }


}
