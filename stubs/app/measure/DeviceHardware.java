package app.measure;

/**
 * Stand-in for the RaltaTia SDK's DeviceHardware: SdkComponents holds one; nothing here calls it.
 */
public final class DeviceHardware {
}
