package app.measure;

import android.telephony.ServiceState;
import android.telephony.SignalStrength;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Interface for collecting network strength
 * parameters.
 */
public interface TelephonySignalSource {

    /** Get network type that was last reported */
    @Nullable
    String getNetworkType();

    /** Get cell ID that was last reported */
    @Nullable
    Integer getCellId();

    /** Get Location Area Code that was last reported */
    @Nullable
    Integer getLocationAreaCode();

    /** Get signal level that was last reported */
    @Nullable
    Integer getSignalLevel();

    /** Get signal quality that was last reported */
    @Nullable
    Integer getSignalQuality();

    /** Get notified about new ServiceState */
    void onServiceStateChanged(@NotNull ServiceState serviceState, @NotNull String networkType);

    /** Get notified about new SignalStrength */
    void onSignalStrengthChanged(@NotNull SignalStrength signalStrength);
}
