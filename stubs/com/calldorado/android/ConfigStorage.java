package com.calldorado.android;

import android.content.Context;

/**
 * Stand-in for the Calldorado SDK's stored config: the client config as last saved.
 */
public class ConfigStorage {

    private final Context context;

    ConfigStorage(Context context) {
        this.context = context;
    }

    public void save(ClientConfig config) {
        context.getSharedPreferences("calldorado_config_storage", Context.MODE_PRIVATE).edit()
                .putString("config", config.toString()).apply();
    }

    public void clear() {
        context.getSharedPreferences("calldorado_config_storage", Context.MODE_PRIVATE).edit().clear().apply();
    }
}
