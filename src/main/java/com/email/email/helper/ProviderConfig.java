/*
 * Reads a provider's enable flag from Firebase Remote Config at the moment forProvider is called
 * and wraps it in a small value object. ThirdPartyManager.isProviderEnabled combines this flag
 * with the OptinApi legality checks and a non-null context.
 */
package com.email.email.helper;

import com.calldorado.optin.ThirdPartyConstants;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class ProviderConfig {

    private boolean enabled;

    private ProviderConfig(boolean enabled, String conditionRef) {
        this.enabled = enabled;
    }

    public static ProviderConfig forProvider(ThirdPartyConstants.Providers provider) {
        // Values come from whatever config is active now. Before a fetch activates, they are the
        // defaults from RemoteConfigFetcher.initRemoteConfig, and an absent boolean key reads as
        // false.
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        ProviderConfig config;
        switch (provider) {
            case ELNEZO:
                // Elnezo's enable key is a literal rather than a RemoteConfigFetcher constant. It
                // must match the "cu_enabled" logged there.
                config = new ProviderConfig(
                        remoteConfig.getBoolean("cu_enabled"),
                        remoteConfig.getString(RemoteConfigFetcher.CU_CONDITIONS));
                break;
            case OPEN_SIGNAL:
                config = new ProviderConfig(
                        remoteConfig.getBoolean(RemoteConfigFetcher.OS_ENABLE),
                        remoteConfig.getString(RemoteConfigFetcher.OS_CONDITIONS));
                break;
            // Any other provider reads the RaltaTia keys.
            default:
                config = new ProviderConfig(
                        remoteConfig.getBoolean(RemoteConfigFetcher.OS_ENABLE),
                        remoteConfig.getString(RemoteConfigFetcher.OS_CONDITIONS));
                break;
        }

        return config;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
