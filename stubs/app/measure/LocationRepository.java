package app.measure;

/**
 * Stand-in for the RaltaTia SDK's LocationRepository: SdkComponents holds one; nothing here calls it.
 */
public final class LocationRepository {
}
