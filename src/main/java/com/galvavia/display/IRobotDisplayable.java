package com.galvavia.display;

import com.galvavia.model.salescat.RobotState;

import java.io.Serializable;

/**
 * A calling robot as the robot screens show it: its task, usage today and in all, its money and
 * minutes left, and the times it last fetched, completed and called.
 */
public interface IRobotDisplayable extends IDisplayable<String>, IRobotBaseDisplayable, Serializable {

    /**
     * Implementations must stay Serializable, as the interface requires.
     */
    String getName();

    RobotState getState();

    String getTaskName();

    String getIdentity();

    String getSocketId2();

    long getDeptId();

    /** The id of the employee who owns the robot. */
    long getOwnerId();

    int getUsedCount();

    int getSuccessRate();

    int getTodayValue();

    int getTotal();

    int getTodayTotal();

    int getTodayUsed();

    int getTodayCalls();

    int getUsagePercent();

    float getMoney();

    int getRemainMin();

    long getLastFetchTime();

    long getLastCompleteTime();

    /**
     * Only this time names its unit, milliseconds.
     */
    long getLastCallTimeMillis();
}
