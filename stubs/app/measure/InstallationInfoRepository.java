package app.measure;

/**
 * Stand-in for the RaltaTia SDK's InstallationInfoRepository: SdkComponents holds one; nothing here calls it.
 */
public final class InstallationInfoRepository {
}
