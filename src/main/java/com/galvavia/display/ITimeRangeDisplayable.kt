/*
 * Named time range where the name and both ends may be null.
 */
package com.galvavia.display

interface ITimeRangeDisplayable {
    val name: String?
    val startTime: Long?
    val endTime: Long?
}
