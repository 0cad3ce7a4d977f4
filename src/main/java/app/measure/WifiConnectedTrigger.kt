/*
 * A trigger that fires on the current Wi-Fi state, in one of two modes taken from its
 * WifiTriggerType.
 */
package app.measure

import app.measure.api.model.trigger.TriggerType
import app.measure.api.model.trigger.WifiTriggerType
import com.raltatia.sdk.domain.connectivity.ConnectivityState

class WifiConnectedTrigger(
    val wifiConnectedTriggerType: WifiTriggerType,
    val dataSource: DataSource
) : Trigger(dataSource) {

    override val triggerType: TriggerType = wifiConnectedTriggerType.toTriggerType()

    /**
     * Evaluated on every read. CONNECTED mode fires while Wi-Fi is connected, and any other mode
     * fires only while it is disconnected.
     */
    override val isTriggered: Boolean
        get() = if (wifiConnectedTriggerType == WifiTriggerType.CONNECTED) {
            dataSource.connectivityRepository.getWifiState() == ConnectivityState.CONNECTED
        } else {
            dataSource.connectivityRepository.getWifiState() == ConnectivityState.DISCONNECTED
        }

    /**
     * Equality and hashCode use only the mode and its derived triggerType; dataSource is ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as WifiConnectedTrigger

        if (wifiConnectedTriggerType != other.wifiConnectedTriggerType) return false
        return triggerType == other.triggerType
    }

    override fun hashCode(): Int {
        return wifiConnectedTriggerType.hashCode() * 31 + triggerType.hashCode()
    }
}
