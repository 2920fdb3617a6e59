/*
 * Two message directions, DirectOut and DirectIn, used by IDirectedMessageDisplayable.
 */
package com.galvavia.display

enum class MessageDirection {
    DirectOut,
    DirectIn
}
