/*
 * Robot overview counts for total, online, busy, idle, offline, tasks and errors, all as Ints.
 */
package com.galvavia.display

interface IRobotOverviewDisplayable : IDisplayable<String> {
    val total: Int
    val online: Int
    val busy: Int
    val idle: Int
    val offline: Int
    val taskCount: Int
    val errorCount: Int
}
