/*
 * Trigger condition based on the Wi-Fi connection state. With the ON type it is active while Wi-Fi
 * is connected; with any other type it is active while Wi-Fi is not connected. The trigger type is
 * read from the Wi-Fi type once, in the constructor.
 */
package app.measure;

import app.measure.domain.schedule.trigger.TriggerType;
import app.measure.domain.schedule.trigger.WifiOnTriggerType;

import org.jetbrains.annotations.NotNull;

public final class WifiTriggerCondition extends TriggerCondition {

    @NotNull
    public final TriggerType triggerType;

    @NotNull
    public final WifiOnTriggerType wifiOnTriggerType;

    @NotNull
    public final TriggerDataSource dataSource;

    public WifiTriggerCondition(
            @NotNull WifiOnTriggerType wifiOnTriggerType,
            @NotNull TriggerDataSource dataSource
    ) {
        super(dataSource);

        this.wifiOnTriggerType = wifiOnTriggerType;
        this.dataSource = dataSource;
        // Cached once, so getTriggerType never asks wifiOnTriggerType again.
        this.triggerType = wifiOnTriggerType.getTriggerType();
    }

    @Override
    public boolean isTriggerActive() {
        // Asks the connection repository on each call, so the answer follows the current
        // connection state; for example, ON with Wi-Fi down gives false.
        return wifiOnTriggerType.equals(WifiOnTriggerType.ON)
                ? dataSource.connectionRepository.isWifiConnected()
                : !dataSource.connectionRepository.isWifiConnected();
    }

    @NotNull
    @Override
    public TriggerType getTriggerType() {
        return triggerType;
    }
}
