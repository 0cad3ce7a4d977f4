package app.measure;

/**
 * Stand-in for the RaltaTia SDK's PrivacyRepository: SdkComponents holds one; nothing here calls it.
 */
public final class PrivacyRepository {
}
