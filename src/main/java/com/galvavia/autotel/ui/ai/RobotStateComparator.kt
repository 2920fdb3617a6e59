/*
 * Orders robots by the declaration position of their state within its enum, ascending.
 */
package com.galvavia.autotel.ui.ai

import com.galvavia.display.IRobotBaseDisplayable

class RobotStateComparator : Comparator<IRobotBaseDisplayable> {
    override fun compare(a: IRobotBaseDisplayable, b: IRobotBaseDisplayable): Int = compareValues(a.state.ordinal, b.state.ordinal)
}
