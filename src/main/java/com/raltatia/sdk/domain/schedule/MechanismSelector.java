/*
 * Chooses which of two schedule mechanisms handles a schedule, based on its schedule type. Both
 * mechanisms are fixed at construction, and the same two instances are returned on every call.
 */
package com.raltatia.sdk.domain.schedule;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

public final class MechanismSelector {

    private final ScheduleMechanism fixedWindowMechanism;
    private final ScheduleMechanism rollingWindowMechanism;

    /**
     * Mind the order: the rolling-window mechanism is the first parameter and the fixed-window one
     * the second.
     */
    public MechanismSelector(ScheduleMechanism rollingWindowScheduleMechanism, ScheduleMechanism fixedWindowScheduleMechanism) {
        Intrinsics.checkNotNullParameter(rollingWindowScheduleMechanism, "rollingWindowScheduleMechanism");
        Intrinsics.checkNotNullParameter(fixedWindowScheduleMechanism, "fixedWindowScheduleMechanism");
        this.rollingWindowMechanism = rollingWindowScheduleMechanism;
        this.fixedWindowMechanism = fixedWindowScheduleMechanism;
    }

    public final ScheduleMechanism selectMechanism(Schedule schedule) {
        Intrinsics.checkNotNullParameter(schedule, "schedule");
        switch (schedule.getScheduleType()) {
            case ROLLING_WINDOW:
                return this.rollingWindowMechanism;
            case FIXED_WINDOW:
                return this.fixedWindowMechanism;
            default:
                // Only reached if ScheduleType gains a constant without a case here; the call then
                // fails instead of returning null.
                throw new NoWhenBranchMatchedException();
        }
    }


}
