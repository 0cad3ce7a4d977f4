/*
 * Decides whether a battery level condition holds, reading the current charge on every check
 * rather than caching it. The trigger type is derived once in the constructor from the battery
 * state type. isTriggered reads the sticky battery broadcast through the data source's context,
 * divides level by scale, and compares the fraction with 0.15.
 */
package app.measure;

import android.content.Intent;
import android.content.IntentFilter;

import app.measure.core.schedule.trigger.BatteryStateTriggerType;
import app.measure.core.schedule.trigger.TriggerType;

import kotlin.jvm.internal.Intrinsics;

public final class BatteryLevelTrigger extends BaseTrigger {
    public final TriggerType triggerType;
    public final BatteryStateTriggerType batteryStateTriggerType;
    public final BatteryStatusDataSource dataSource;

    public BatteryLevelTrigger(BatteryStateTriggerType batteryStateTriggerType, BatteryStatusDataSource dataSource) {
        super(dataSource);
        Intrinsics.checkNotNullParameter(batteryStateTriggerType, "batteryStateTriggerType");
        Intrinsics.checkNotNullParameter(dataSource, "dataSource");
        this.batteryStateTriggerType = batteryStateTriggerType;
        this.dataSource = dataSource;
        this.triggerType = batteryStateTriggerType.toTriggerType();
    }

    @Override
    public TriggerType getTriggerType() {
        return this.triggerType;
    }

    @Override
    public boolean isTriggered() {
        BatteryStatusDataSource dataSource = this.dataSource;
        BatteryStateTriggerType batteryStateTriggerType = this.batteryStateTriggerType;
        Intrinsics.checkNotNullParameter(batteryStateTriggerType, "batteryStateTriggerType");
        // Registering a null receiver only returns the current sticky battery intent; when none is
        // available both extras default to 1, giving a level of 1.0.
        Intent registerReceiver = dataSource.context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        float batteryLevel = (float) (registerReceiver != null ? registerReceiver.getIntExtra("level", 1) : 1)
                / (registerReceiver != null ? registerReceiver.getIntExtra("scale", 1) : 1);
        // Example: level 15 and scale 100 give 0.15, which is not above 0.15, so an OK trigger
        // reports false and any other type reports true; level 16 gives 0.16, so OK reports true.
        return batteryStateTriggerType == BatteryStateTriggerType.OK ? batteryLevel > 0.15f : batteryLevel <= 0.15f;
    }
}
