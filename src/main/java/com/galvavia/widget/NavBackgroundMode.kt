package com.galvavia.widget

/**
 * 导航栏背景的功能
 */
enum class NavBackgroundMode {
    /**
     * Declaration order fixes the ordinals: None 0, Wave 1, Custom 2.
     */
    None,//没有背景
    Wave,//波浪Loading操作
    Custom //自定义背景
}
