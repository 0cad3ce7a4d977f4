package app.measure;

/**
 * Stand-in for the RaltaTia SDK's DeviceSdk: SdkComponents holds one; nothing here calls it.
 */
public final class DeviceSdk {
}
