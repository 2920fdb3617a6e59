package com.galvavia.autotel.nim.event

/**
 * An IM account's online state.
 */
class OnlineState(val code: OnlineStateCode)
