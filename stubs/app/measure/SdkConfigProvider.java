package app.measure;

/**
 * Stand-in for the RaltaTia SDK's config provider. No config is ever downloaded, and the default
 * config allows the SDK.
 */
public final class SdkConfigProvider {

    public boolean isSdkEnabled() {
        return true;
    }
}
