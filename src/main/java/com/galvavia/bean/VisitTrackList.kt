/*
 * Parses a visit track list, building a VisitTrack from each object in "tracks" and passing every
 * one the same nick. A null input gives id "--" and no tracks.
 */
package com.galvavia.bean

import java.util.ArrayList
import org.json.JSONObject

class VisitTrackList(obj: JSONObject?, nick: String) {
    private val id: String = obj?.optString("_id") ?: "--"
    private val tracks = ArrayList<VisitTrack>().apply {
        obj?.optJSONArray("tracks")?.let { array ->
            (0 until array.length()).mapNotNull { i ->
                array.optJSONObject(i)?.let { VisitTrack(it, nick) }
            }.let { addAll(it) }
        }
    }

    fun getTracks() = this.tracks
}
