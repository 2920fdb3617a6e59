package com.galvavia.service.call

import java.io.Serializable

/**
 * What the recording service reports when a call it made has ended (broadcast as
 * com.galvavia.telecat.RECORD_COMPLETE, extra "pack"): the task, when the call was picked up and
 * ended, and the recording, if one was kept.
 */
class RecordPacket(
    val callTask: CallTaskPacket?,
    val callTime: Long,
    val endTime: Long,
    val recordFile: String?,
    val recordingUrl: String?
) : Serializable {
    companion object {
        /**
         * Changing this value makes packets written under the old value unreadable on the
         * receiving side.
         */
        private const val serialVersionUID = 1L
    }
}
