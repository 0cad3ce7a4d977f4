package app.measure;

import org.jetbrains.annotations.NotNull;

/**
 * Bundles the SDK's shared dependencies.
 */
public final class SdkComponents {

    @NotNull
    public final PrivacyRepository privacyRepository;

    @NotNull
    public final SecureInfoRepository secureInfoRepository;

    @NotNull
    public final ConfigRepository configRepository;

    @NotNull
    public final DeviceSdk deviceSdk;

    @NotNull
    public final DeviceHardware deviceHardware;

    @NotNull
    public final InstallationInfoRepository installationInfoRepository;

    @NotNull
    public final ParentApplication parentApplication;

    @NotNull
    public final TelephonyFactory telephonyFactory;

    @NotNull
    public final LocationRepository locationRepository;

    @NotNull
    public final String sdkVersionCode;

    /**
     * The only mutable field. It has no constructor parameter, so it stays null until assigned.
     */
    public NetworkStateHolder networkStateHolder;

    public SdkComponents(
            @NotNull PrivacyRepository privacyRepository,
            @NotNull SecureInfoRepository secureInfoRepository,
            @NotNull ConfigRepository configRepository,
            @NotNull DeviceSdk deviceSdk,
            @NotNull DeviceHardware deviceHardware,
            @NotNull InstallationInfoRepository installationInfoRepository,
            @NotNull ParentApplication parentApplication,
            @NotNull TelephonyFactory telephonyFactory,
            @NotNull LocationRepository locationRepository,
            @NotNull String sdkVersionCode
    ) {
        this.privacyRepository = privacyRepository;
        this.secureInfoRepository = secureInfoRepository;
        this.configRepository = configRepository;
        this.deviceSdk = deviceSdk;
        this.deviceHardware = deviceHardware;
        this.installationInfoRepository = installationInfoRepository;
        this.parentApplication = parentApplication;
        this.telephonyFactory = telephonyFactory;
        this.locationRepository = locationRepository;
        // sdkVersionCode is stored as given.
        this.sdkVersionCode = sdkVersionCode;
    }
}
