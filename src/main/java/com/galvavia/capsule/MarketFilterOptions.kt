/*
 * A serializable holder of market list filter options. Every field defaults to null, and toString
 * renders the fields as a single readable line.
 */
package com.galvavia.capsule

import java.io.Serializable

class MarketFilterOptions : Serializable {
    var sort: String? = null
    private var index: Int? = null
    var task: String? = null
    var deptId: Long? = null
    var readState: Int? = null
    var staff: Long? = null
    var state: String? = null
    var startTime: String? = null
    var endTime: String? = null
    private var durationRange: String? = null
    private var search: String? = null
    var intention: Int? = null
        /**
         * intention can be read from outside but is only assigned inside this class.
         */
        private set
    var duration: Int? = null
    private var robot: String? = null
    var times: Int? = null
    var tagCount: Int? = null
    var scene: Int? = null
    var status: String? = null
    var limit: Int? = null

    /**
     * sort is printed inside single quotes, so a null sort appears as 'null' while the other
     * fields appear bare.
     */
    override fun toString(): String {
        return "MarketFilterOptions(sort='$sort', index=$index, task=$task, deptId=$deptId, readState=$readState" +
                ", staff=$staff, state=$state, startTime=$startTime, endTime=$endTime, durationRange=$durationRange" +
                ", search=$search, intention=$intention, duration=$duration, robot=$robot, times=$times" +
                ", tagCount=$tagCount, scene=$scene, status=$status)"
    }
}
