/*
 * Task status choices with integer codes, where -1 marks the default entry; getValue gives
 * StringProvider callers the label.
 */
package com.galvavia.model.salescat

import com.galvavia.common.StringProvider

enum class TaskState(val code:Int, val label: String) : StringProvider {

    TaskDefault(-1, "全部"),
    TaskNotStarted(0, "未启动"),
    TasRunning(1, "执行中"),
    TaskFinished(2, "已完成"),
    TaskStopped(3, "已停止"),
    ;

    override fun getValue(): String {
        return label
    }
}
