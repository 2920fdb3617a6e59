/*
 * Broadcast receiver that stores the RecordPacket from a record-complete broadcast only when its
 * call task's from value equals the PEND marker; other actions and packets are ignored.
 */
package com.galvavia.autotel.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.galvavia.service.call.RecordPacket
import com.zzwx.log.Logger

class RecordReceiver : BroadcastReceiver() {
    /**
     * Keeps its previous value when a packet is filtered out.
     */
    var packet: RecordPacket? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {
            "com.galvavia.telecat.RECORD_COMPLETE" -> {
                // as? gives null for a missing or wrongly typed extra, and null then fails the
                // from check.
                val record = intent.getSerializableExtra("pack") as? RecordPacket
                Logger.log("receive record packet in work: $record")
                if (record?.callTask?.from == "com.galvavia.telecat.PEND") {
                    packet = record
                }
            }
        }
    }
}
