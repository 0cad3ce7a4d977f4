package com.calldorado.android;

import android.content.Context;

/**
 * Stand-in for the Calldorado SDK's process-wide state: it hands out the client config.
 */
public class CalldoradoApplication {

    private static CalldoradoApplication instance;

    private final ClientConfig clientConfig;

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
}
