package com.galvavia.widget

/**
 * 左侧按钮的可选项
 */
enum class NavLeftType {
    /**
     * Declaration order fixes the ordinals: Button 0, CheckBox 1.
     */
    Button,  //普通按钮的样式
    CheckBox,  //多选框的样式
}
