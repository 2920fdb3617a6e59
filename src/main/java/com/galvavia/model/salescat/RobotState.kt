/*
 * Robot status filter choices, each holding a code string and a label.
 */
package com.galvavia.model.salescat

import com.galvavia.common.StringProvider

enum class RobotState(private val value: String, private val label: String) : StringProvider {

    RobotDefault("", "全部"),
    RobotIdle("2", "闲置中"),
    RobotCalling("1", "外呼中"),
    RobotDisable("0", "禁用"),
    RobotOffline("-1", "离线"),
    RobotDeviceWarning("-2", "猫盒异常"),
    RobotSIMFailure("-3", "SIM异常"),


    ;

    fun getStateValue(): String {
        return value
    }

    /**
     * StringProvider callers get the label, while getStateValue gives the code, for example "-1"
     * for RobotOffline.
     */
    override fun getValue(): String {
        return label
    }


}
