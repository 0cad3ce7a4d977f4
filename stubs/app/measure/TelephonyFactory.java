package app.measure;

/**
 * Stand-in for the RaltaTia SDK's TelephonyFactory: SdkComponents holds one; nothing here calls it.
 */
public final class TelephonyFactory {
}
