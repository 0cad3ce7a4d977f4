package com.raltatia.sdk.domain.schedule;

import l.v.d.g_2;
import l.v.d.j_2;

public enum ScheduleType {
    ROLLING_WINDOW,
    FIXED_WINDOW;

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        /**
         * Scans the constants in declaration order, comparing each name with str through j_2.a.
         * When none matches, FIXED_WINDOW is returned rather than an exception.
         */
        public final ScheduleType fromName(String str) {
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
                if (j_2.a(scheduleType.name(), str)) {
                    break;
                }
                i++;
            }
            if (scheduleType != null) {
                return scheduleType;
            }
            return ScheduleType.FIXED_WINDOW;
        }

        public Companion(g_2 marker) {
            this();
        }
    }

}
