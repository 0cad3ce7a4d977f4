package app.measure;

/**
 * Stand-in for the RaltaTia SDK's NetworkStateHolder: SdkComponents holds one; nothing here calls it.
 */
public final class NetworkStateHolder {
}
