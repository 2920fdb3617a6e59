package com.galvavia.autotel.base

/**
 * 标记接口
 */
interface Marker
