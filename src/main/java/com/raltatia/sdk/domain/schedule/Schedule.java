/*
 * Immutable description of when a job runs: its window type, delays, repeat settings, execution
 * timestamps, counters and flags. Every field is final, so a change means building a new instance
 * through copy or copy$default. copy$default keeps the fields whose mask bit is set and takes the
 * rest from its arguments. The mask constructor fills defaults the same way, and the shared
 * DEFAULT and MANUAL instances are built with it. equals, hashCode and toString cover all fourteen
 * fields, so schedules with the same values compare equal and hash alike.
 */
package com.raltatia.sdk.domain.schedule;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Information used to configure when and how often a recurring (or one time) event will occur.
 */
public final class Schedule {
    /**
     * Exposes DEFAULT and MANUAL as Schedule.Companion.getDefault() and getManual(), delegating to
     * the static getters.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * Never null, because the constructor and copy both reject null. MechanismSelector picks the
     * mechanism from this value.
     */
    private final ScheduleType scheduleType;

    /**
     * Set to -1 when filled by the mask constructor, as in DEFAULT.
     */
    private final long timeAddedInMillis;
    /**
     * Delay before executing the first execution.
     * It is just the delay before the full period delay.
     */
    private final long initialDelayInMillis;
    /**
     * Period when the job should be repeated in millis.
     */
    private final long repeatPeriodInMillis;
    /**
     * How many times to repeat.
     */
    private final int repeatCount;
    /**
     * Time at which the schedule will be allowed to run.
     * A value of -1 means no restriction
     */
    private final long startingExecutionTime;
    /**
     * Time of last successful execution.
     * -1 means no successful execution yet.
     */
    private final long lastSuccessfulExecutionTime;
    /**
     * Time of current execution.
     */
    private final long scheduleExecutionTime;
    /**
     * Delay for spacing runs.
     */
    private final long spacingDelayInMillis;
    /**
     * How many times has this been executed so far.
     */
    private final int currentExecutionCount;
    /**
     * These three flags default to false through the mask constructor. MANUAL differs from DEFAULT
     * only in having manualExecution set.
     */
    private final boolean backoffEnabled;
    private final boolean rescheduleForTriggers;
    private final boolean manualExecution;

    /**
     * Defaults to true through the mask constructor. DEFAULT passes false with bit 8192 clear, so
     * neither DEFAULT nor MANUAL requires consent.
     */
    private final boolean consentRequired;

    /**
     * Stores every value exactly as passed. Only scheduleType is checked, and no range checks
     * apply to the numbers.
     */
    public Schedule(ScheduleType scheduleType, long timeAddedInMillis, long initialDelayInMillis, long repeatPeriodInMillis, int repeatCount, long startingExecutionTime, long lastSuccessfulExecutionTime, long scheduleExecutionTime, long spacingDelayInMillis, int currentExecutionCount, boolean backoffEnabled, boolean rescheduleForTriggers, boolean manualExecution, boolean consentRequired) {
        Intrinsics.checkNotNullParameter(scheduleType, "scheduleType");
        this.scheduleType = scheduleType;
        this.timeAddedInMillis = timeAddedInMillis;
        this.initialDelayInMillis = initialDelayInMillis;
        this.repeatPeriodInMillis = repeatPeriodInMillis;
        this.repeatCount = repeatCount;
        this.startingExecutionTime = startingExecutionTime;
        this.lastSuccessfulExecutionTime = lastSuccessfulExecutionTime;
        this.scheduleExecutionTime = scheduleExecutionTime;
        this.spacingDelayInMillis = spacingDelayInMillis;
        this.currentExecutionCount = currentExecutionCount;
        this.backoffEnabled = backoffEnabled;
        this.rescheduleForTriggers = rescheduleForTriggers;
        this.manualExecution = manualExecution;
        this.consentRequired = consentRequired;
    }

    /**
     * Returns the same shared instance on every call; all its fields are final, so callers cannot
     * alter it.
     */
    public static final Schedule getManual() {
        return MANUAL;
    }

    public static final Schedule getDefault() {
        return DEFAULT;
    }

    public final boolean isBackoffEnabled() {
        return this.backoffEnabled;
    }

    public final boolean isConsentRequired() {
        return this.consentRequired;
    }

    public final int getCurrentExecutionCount() {
        return this.currentExecutionCount;
    }

    /**
     * Any value above -1 counts as a set start time, including 0; -1 and anything lower mean no
     * start time.
     */
    public final boolean hasStartingExecutionTime() {
        return this.startingExecutionTime > -1;
    }

    public final long getInitialDelayInMillis() {
        return this.initialDelayInMillis;
    }

    public final long getLastSuccessfulExecutionTime() {
        return this.lastSuccessfulExecutionTime;
    }

    public final boolean isManualExecution() {
        return this.manualExecution;
    }

    /**
     * The first run waits the initial delay and later runs wait the repeat period. With initial
     * 5000 and period 60000, count 0 gives 5000 and count 3 gives 60000.
     */
    public final long getDelayInMillis() {
        if (this.currentExecutionCount == 0) {
            return this.initialDelayInMillis;
        }
        return this.repeatPeriodInMillis;
    }

    public final int getRepeatCount() {
        return this.repeatCount;
    }

    public final long getRepeatPeriodInMillis() {
        return this.repeatPeriodInMillis;
    }

    public final boolean isRescheduleForTriggers() {
        return this.rescheduleForTriggers;
    }

    public final long getScheduleExecutionTime() {
        return this.scheduleExecutionTime;
    }

    public final ScheduleType getScheduleType() {
        return this.scheduleType;
    }

    public final long getSpacingDelayInMillis() {
        return this.spacingDelayInMillis;
    }

    public final long getStartingExecutionTime() {
        return this.startingExecutionTime;
    }

    public final long getTimeAddedInMillis() {
        return this.timeAddedInMillis;
    }

    /**
     * All three conditions must hold and both bounds are strict. Initial 10000, period 20000 and
     * repeatCount -1 gives true; a period of exactly 30000, or any repeatCount other than -1,
     * gives false.
     */
    public final boolean isSubMinuteRepeat() {
        return this.initialDelayInMillis < 30000L && this.repeatPeriodInMillis < 30000L && this.repeatCount == -1;
    }

    /**
     * Mask 16383 sets all fourteen bits, so every passed value is replaced. The result is
     * FIXED_WINDOW, -1 for the four timestamps, 0 for delays and counts, false for three flags and
     * true for consentRequired. That equals DEFAULT except that consent is required.
     */
    public Schedule() {
        this(null, 0, 0, 0, 0, 0, 0, 0, 0, 0, false, false, false, false, 16383, null);
    }

    /**
     * Uses default values for the arguments whose bit is set in {@code mask}.
     */
    public Schedule(ScheduleType scheduleType, long timeAddedInMillis, long initialDelayInMillis, long repeatPeriodInMillis, int repeatCount, long startingExecutionTime, long lastSuccessfulExecutionTime, long scheduleExecutionTime, long spacingDelayInMillis, int currentExecutionCount, boolean backoffEnabled, boolean rescheduleForTriggers, boolean manualExecution, boolean consentRequired, int mask, DefaultConstructorMarker marker) {
        // Bits map to arguments as follows: 1 scheduleType (FIXED_WINDOW), 2 timeAdded (-1), 4
        // initial delay, 8 period, 16 repeat count, 32 starting time (-1), 64 last success (-1).
        // 128 is the schedule execution time (-1), whose test is written the other way round with
        // the same effect. Then 256 spacing, 512 execution count, 1024 to 4096 the three flags
        // (false), and 8192 consentRequired (true); the unlisted defaults are 0. A null
        // scheduleType passes only if bit 1 is set, and the marker is ignored.
        this(
                (mask & 1) != 0 ? ScheduleType.FIXED_WINDOW : scheduleType,
                (mask & 2) != 0 ? -1 : timeAddedInMillis,
                (mask & 4) != 0 ? 0 : initialDelayInMillis,
                (mask & 8) != 0 ? 0 : repeatPeriodInMillis,
                (mask & 16) != 0 ? 0 : repeatCount,
                (mask & 32) != 0 ? -1 : startingExecutionTime,
                (mask & 64) != 0 ? -1 : lastSuccessfulExecutionTime,
                (mask & 128) == 0 ? scheduleExecutionTime : -1,
                (mask & 256) != 0 ? 0 : spacingDelayInMillis,
                (mask & 512) != 0 ? 0 : currentExecutionCount,
                (mask & 1024) != 0 ? false : backoffEnabled,
                (mask & 2048) != 0 ? false : rescheduleForTriggers,
                (mask & 4096) != 0 ? false : manualExecution,
                (mask & 8192) != 0 ? true : consentRequired
        );
    }

    /**
     * Works in the opposite sense to the mask constructor: a set bit keeps the field of the given
     * schedule and a clear bit takes the argument; marker is ignored. For example, mask 15871
     * (every bit but 512) copies everything except currentExecutionCount.
     */
    public static Schedule copy$default(Schedule schedule, ScheduleType scheduleType, long timeAddedInMillis, long initialDelayInMillis, long repeatPeriodInMillis, int repeatCount, long startingExecutionTime, long lastSuccessfulExecutionTime, long scheduleExecutionTime, long spacingDelayInMillis, int currentExecutionCount, boolean backoffEnabled, boolean rescheduleForTriggers, boolean manualExecution, boolean consentRequired, int mask, Object marker) {
        return schedule.copy(
                (mask & 1) != 0 ? schedule.scheduleType : scheduleType,
                (mask & 2) != 0 ? schedule.timeAddedInMillis : timeAddedInMillis,
                (mask & 4) != 0 ? schedule.initialDelayInMillis : initialDelayInMillis,
                (mask & 8) != 0 ? schedule.repeatPeriodInMillis : repeatPeriodInMillis,
                (mask & 16) != 0 ? schedule.repeatCount : repeatCount,
                (mask & 32) != 0 ? schedule.startingExecutionTime : startingExecutionTime,
                (mask & 64) != 0 ? schedule.lastSuccessfulExecutionTime : lastSuccessfulExecutionTime,
                (mask & 128) != 0 ? schedule.scheduleExecutionTime : scheduleExecutionTime,
                (mask & 256) != 0 ? schedule.spacingDelayInMillis : spacingDelayInMillis,
                (mask & 512) != 0 ? schedule.currentExecutionCount : currentExecutionCount,
                (mask & 1024) != 0 ? schedule.backoffEnabled : backoffEnabled,
                (mask & 2048) != 0 ? schedule.rescheduleForTriggers : rescheduleForTriggers,
                (mask & 4096) != 0 ? schedule.manualExecution : manualExecution,
                (mask & 8192) != 0 ? schedule.consentRequired : consentRequired
        );
    }

    /**
     * Always builds a new instance, even when every value matches, and rejects a null
     * scheduleType.
     */
    public final Schedule copy(ScheduleType scheduleType, long timeAddedInMillis, long initialDelayInMillis, long repeatPeriodInMillis, int repeatCount, long startingExecutionTime, long lastSuccessfulExecutionTime, long scheduleExecutionTime, long spacingDelayInMillis, int currentExecutionCount, boolean backoffEnabled, boolean rescheduleForTriggers, boolean manualExecution, boolean consentRequired) {
        Intrinsics.checkNotNullParameter(scheduleType, "scheduleType");
        return new Schedule(scheduleType, timeAddedInMillis, initialDelayInMillis, repeatPeriodInMillis, repeatCount, startingExecutionTime, lastSuccessfulExecutionTime, scheduleExecutionTime, spacingDelayInMillis, currentExecutionCount, backoffEnabled, rescheduleForTriggers, manualExecution, consentRequired);
    }

    /**
     * The same reference returns true at once. Otherwise all fourteen fields must match, and null
     * or a non-Schedule gives false.
     */
    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof Schedule) {
                Schedule schedule = (Schedule) obj;
                if (Intrinsics.areEqual(this.scheduleType, schedule.scheduleType) && this.timeAddedInMillis == schedule.timeAddedInMillis && this.initialDelayInMillis == schedule.initialDelayInMillis && this.repeatPeriodInMillis == schedule.repeatPeriodInMillis && this.repeatCount == schedule.repeatCount && this.startingExecutionTime == schedule.startingExecutionTime && this.lastSuccessfulExecutionTime == schedule.lastSuccessfulExecutionTime && this.scheduleExecutionTime == schedule.scheduleExecutionTime && this.spacingDelayInMillis == schedule.spacingDelayInMillis && this.currentExecutionCount == schedule.currentExecutionCount && this.backoffEnabled == schedule.backoffEnabled && this.rescheduleForTriggers == schedule.rescheduleForTriggers && this.manualExecution == schedule.manualExecution && this.consentRequired == schedule.consentRequired) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Combines the same fourteen fields as equals using the multiplier 31. Each long is folded as
     * value XOR (value >>> 32) and each boolean as 1 or 0, so equal schedules always get equal
     * hashes.
     */
    @Override
    public int hashCode() {
        ScheduleType scheduleType = this.scheduleType;
        int hashCode = (((((((((((((((((((scheduleType != null ? scheduleType.hashCode() : 0) * 31) + ((int) (this.timeAddedInMillis ^ (this.timeAddedInMillis >>> 32)))) * 31) + ((int) (this.initialDelayInMillis ^ (this.initialDelayInMillis >>> 32)))) * 31) + ((int) (this.repeatPeriodInMillis ^ (this.repeatPeriodInMillis >>> 32)))) * 31) + this.repeatCount) * 31) + ((int) (this.startingExecutionTime ^ (this.startingExecutionTime >>> 32)))) * 31) + ((int) (this.lastSuccessfulExecutionTime ^ (this.lastSuccessfulExecutionTime >>> 32)))) * 31) + ((int) (this.scheduleExecutionTime ^ (this.scheduleExecutionTime >>> 32)))) * 31) + ((int) (this.spacingDelayInMillis ^ (this.spacingDelayInMillis >>> 32)))) * 31) + this.currentExecutionCount) * 31;
        int result = (hashCode + (this.backoffEnabled ? 1 : 0)) * 31;
        result = (result + (this.rescheduleForTriggers ? 1 : 0)) * 31;
        result = (result + (this.manualExecution ? 1 : 0)) * 31;
        return result + (this.consentRequired ? 1 : 0);
    }

    @Override
    public String toString() {
        return "Schedule(scheduleType=" + this.scheduleType + ", timeAddedInMillis=" + this.timeAddedInMillis + ", initialDelayInMillis=" + this.initialDelayInMillis + ", repeatPeriodInMillis=" + this.repeatPeriodInMillis + ", repeatCount=" + this.repeatCount + ", startingExecutionTime=" + this.startingExecutionTime + ", lastSuccessfulExecutionTime=" + this.lastSuccessfulExecutionTime + ", scheduleExecutionTime=" + this.scheduleExecutionTime + ", spacingDelayInMillis=" + this.spacingDelayInMillis + ", currentExecutionCount=" + this.currentExecutionCount + ", backoffEnabled=" + this.backoffEnabled + ", rescheduleForTriggers=" + this.rescheduleForTriggers + ", manualExecution=" + this.manualExecution + ", consentRequired=" + this.consentRequired + ")";
    }

    public static final class Companion {
        private Companion() {
        }

        public final Schedule getManual() {
            return Schedule.getManual();
        }

        public final Schedule getDefault() {
            return Schedule.getDefault();
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Mask 4067 sets bits 1, 2 and 32 through 2048, and clears 4, 8, 16, 4096 and 8192. That gives
     * FIXED_WINDOW, -1 for the four timestamps, 0 for delays, period and counts, and false for all
     * four flags, so consent is not required.
     */
    private static final Schedule DEFAULT = new Schedule(null, 0, 0, 0, 0, 0, 0, 0, 0, 0, false, false, false, false, 4067, null);

    /**
     * Mask 12287 sets every bit but 4096, so MANUAL copies DEFAULT and takes only manualExecution
     * = true from the arguments. It must stay below DEFAULT: static fields initialize in text
     * order, and copy$default would otherwise dereference a still-null DEFAULT.
     */
    private static final Schedule MANUAL = copy$default(DEFAULT, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, false, false, true, false, 12287, null);
}
