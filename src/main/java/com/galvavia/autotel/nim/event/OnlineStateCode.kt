package com.galvavia.autotel.nim.event

/**
 * Whether an IM account is reachable in the app.
 */
enum class OnlineStateCode {
    Online,
    /**
     * This also covers accounts that are not signed in here, such as WeChat visitors.
     */
    Offline
}
