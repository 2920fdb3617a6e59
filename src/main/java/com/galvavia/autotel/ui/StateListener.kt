/*
 * Receives a text message and an open or closed toggle state.
 */
package com.galvavia.autotel.ui

interface StateListener {
    fun onMessage(string: String)
    fun onToggle(open: Boolean)
}
