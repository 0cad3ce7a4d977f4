package com.calldorado.android;

import android.content.Context;

import app.util.ConfigStore;

/**
 * Stand-in for the Calldorado SDK's process-wide state: it hands out the client config, its
 * storage, the config store and the sync manager.
 */
public class CalldoradoApplication {

    private static CalldoradoApplication instance;

    /** The SDK's traffic server. */
    public static String serverUrl = "https://traffic.sdk.example";

    private final ClientConfig clientConfig;
    private final ConfigStorage configStorage;
    private final ConfigStore configStore = new ConfigStore();
    private final SyncManager syncManager = new SyncManager();

    private CalldoradoApplication(Context context) {
        clientConfig = new ClientConfig(context.getApplicationContext());
        configStorage = new ConfigStorage(context.getApplicationContext());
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

    public ConfigStorage getConfigStorage() {
        return configStorage;
    }

    public ConfigStore getConfigStore() {
        return configStore;
    }

    public SyncManager getSyncManager() {
        return syncManager;
    }
}
