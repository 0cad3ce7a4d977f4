/*
 * Strategy for one schedule type: prepare a schedule, advance it after executions, and check
 * readiness and expiry.
 */
package com.raltatia.sdk.domain.schedule;

public abstract class ScheduleMechanism {
    public abstract Schedule prepare(Schedule schedule);

    public abstract Schedule advance(Schedule schedule, int execs, long currTime);

    public abstract boolean isReady(Schedule schedule);

    public abstract boolean isExpired(Schedule schedule);
}
