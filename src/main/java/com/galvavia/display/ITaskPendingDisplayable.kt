/*
 * Pending task whose deadline and priority are kept as strings.
 */
package com.galvavia.display

interface ITaskPendingDisplayable: IDisplayable<String> {
    val name: String
    val description: String
    val owner: String
    val deadline: String
    val priority: String
}
