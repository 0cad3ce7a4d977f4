package app.measure;

/**
 * Stand-in for the RaltaTia SDK's SecureInfoRepository: SdkComponents holds one; nothing here calls it.
 */
public final class SecureInfoRepository {
}
