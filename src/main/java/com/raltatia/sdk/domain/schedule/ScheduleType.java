package com.raltatia.sdk.domain.schedule;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum ScheduleType {
    ROLLING_WINDOW,
    FIXED_WINDOW;

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        /**
         * Scans the constants in declaration order, comparing each name with the given one through Intrinsics.areEqual.
         * When none matches, FIXED_WINDOW is returned rather than an exception.
         */
        public final ScheduleType fromName(String name) {
            ScheduleType scheduleType;
            ScheduleType[] values = values();
            int length = values.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    scheduleType = null;
                    break;
                }
                scheduleType = values[i];
                if (Intrinsics.areEqual(scheduleType.name(), name)) {
                    break;
                }
                i++;
            }
            if (scheduleType != null) {
                return scheduleType;
            }
            return ScheduleType.FIXED_WINDOW;
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

}
