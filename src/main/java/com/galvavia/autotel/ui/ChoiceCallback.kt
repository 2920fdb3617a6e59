/*
 * Reports a primary and secondary choice together with a StateListener.
 */
package com.galvavia.autotel.ui

interface ChoiceCallback {
    fun onChoice(primary: String, secondary: String, listener: StateListener)
}
