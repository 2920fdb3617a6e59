package com.galvavia.widget

/**
 * 返回按钮的功能
 */
enum class NavBackMode {
    /**
     * Declaration order fixes the ordinals: Back 0, Action 1, None 2.
     */
    Back,//有返回操作、有按钮图标
    Action,// 有事件操作、无按钮图标
    None // 隐藏返回按钮
}
