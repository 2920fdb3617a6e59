/*
 * Basic robot entry for display: name, description and its current RobotState.
 */
package com.galvavia.display

import com.galvavia.model.salescat.RobotState

interface IRobotBaseDisplayable : IDisplayable<String> {
    val name: String
    val state: RobotState
    val description: String
}
