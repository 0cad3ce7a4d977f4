package com.calldorado.android;

import android.content.Context;

import app.util.ConfigStore;

/**
 * Stand-in for the Calldorado SDK's process-wide state: it hands out the client config, the
 * config store and the sync manager.
 */
public class CalldoradoApplication {

    private static CalldoradoApplication instance;

    private final ClientConfig clientConfig;
    private final ConfigStore configStore = new ConfigStore();
    private final SyncManager syncManager = new SyncManager();

    private CalldoradoApplication(Context context) {
        clientConfig = new ClientConfig(context.getApplicationContext());
    }

    public static synchronized CalldoradoApplication getInstance(Context context) {
        if (instance == null || instance.clientConfig.context != context.getApplicationContext()) {
            instance = new CalldoradoApplication(context);
        }
        return instance;
    }

    public ClientConfig getClientConfig() {
        return clientConfig;
    }

    public ConfigStore getConfigStore() {
        return configStore;
    }

    public SyncManager getSyncManager() {
        return syncManager;
    }
}
