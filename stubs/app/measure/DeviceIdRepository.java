package app.measure;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the RaltaTia SDK's device id: a random id and the time it was made, created once and
 * kept in the SDK's preferences file.
 */
public final class DeviceIdRepository {

    private final SharedPreferences prefs;

    public DeviceIdRepository(Context context) {
        prefs = context.getSharedPreferences("raltatia_sdk", Context.MODE_PRIVATE);
    }

    public synchronized String getDeviceIdTime() {
        String deviceIdTime = prefs.getString("device_id_time", null);
        if (deviceIdTime == null) {
            deviceIdTime = UUID.randomUUID() + "_" + System.currentTimeMillis();
            prefs.edit().putString("device_id_time", deviceIdTime).apply();
        }
        return deviceIdTime;
    }
}
