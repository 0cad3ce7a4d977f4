package app.measure;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the RaltaTia SDK's enabled flag, kept in its own preferences file. The SDK starts
 * disabled.
 */
public final class SdkEnabledRepository {

    private final SharedPreferences prefs;

    public SdkEnabledRepository(Context context) {
        prefs = context.getSharedPreferences("raltatia_sdk", Context.MODE_PRIVATE);
    }

    public boolean isEnabled() {
        return prefs.getBoolean("sdk_enabled", false);
    }

    public void setEnabled(boolean enabled) {
        prefs.edit().putBoolean("sdk_enabled", enabled).apply();
    }
}
