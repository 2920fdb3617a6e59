package com.galvavia.service.call

import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * A call that the recording service is asked to make: the number to dial (with any call prefix)
 * and the action that asked for it, which is where the call comes from.
 */
class CallTaskPacket(val number: String, action: String) : Serializable {
    /**
     * The constructor's action parameter is not kept as a property, so it is exposed only under
     * the name from.
     */
    val from: String = action

    /** The packet as Base64 text, to pass through a binder. */
    fun toBase64(): String = ByteArrayOutputStream().use { bytes ->
        ObjectOutputStream(bytes).use { it.writeObject(this) }
        // NO_WRAP keeps the text on one line, and fromBase64 decodes with the same flag.
        Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)
    }

    companion object {
        /**
         * Changing this value makes packets written under the old value unreadable, and fromBase64
         * then returns null.
         */
        private const val serialVersionUID = 1L

        /** The packet toBase64 made, or null when the text holds none. */
        fun fromBase64(text: String): CallTaskPacket? = try {
            ObjectInputStream(ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP))).use {
                it.readObject() as? CallTaskPacket
            }
        } catch (e: Exception) {
            // Any failure gives null rather than an exception: bad Base64, a broken stream or an
            // object of another class.
            null
        }
    }
}
