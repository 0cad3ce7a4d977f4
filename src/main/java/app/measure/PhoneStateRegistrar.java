/*
 * When run, creates a service state listener bound to the data collector, stores it on the
 * collector's field, and registers it with the telephony manager for service state changes. With
 * no telephony manager, it does nothing.
 */
package app.measure;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class PhoneStateRegistrar implements Runnable {

    public final NetworkDataCollector dataCollector;

    public final TelephonyManager telephonyManager;

    public PhoneStateRegistrar(NetworkDataCollector dataCollector, TelephonyManager telephonyManager) {
        this.dataCollector = dataCollector;
        this.telephonyManager = telephonyManager;
    }

    @Override
    public void run() {
        if (telephonyManager != null) {
            dataCollector.phoneStateListener = new NetworkDataCollector.ServiceStateListener(dataCollector);
            telephonyManager.listen(dataCollector.phoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);
        }
    }

}
