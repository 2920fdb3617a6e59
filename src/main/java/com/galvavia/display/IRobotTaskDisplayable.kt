/*
 * Robot task with a TaskState and Int counts for total, done, failed, pending and skipped.
 */
package com.galvavia.display

import com.galvavia.model.salescat.TaskState

interface IRobotTaskDisplayable : IDisplayable<String> {
    val name: String
    val state: TaskState
    val total: Int
    val done: Int
    val failed: Int
    val pending: Int
    val skipped: Int
}
