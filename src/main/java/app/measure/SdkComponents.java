/*
 * Holds the process-wide set of SDK collaborators. Repositories that need no application are
 * passed to the constructor and fixed for the object's life. The repositories that do need the
 * application are created lazily by synchronized getters and cached, and setApplication discards
 * them when a different application is set. All of these methods lock on the same instance, so a
 * swap of the application cannot interleave with a lazy build. The single-thread executor,
 * lifecycle listener, config provider and the two named initialisers are each made once per
 * instance, and the getters return those same objects.
 */
package app.measure;

import android.app.Application;

import com.raltatia.sdk.domain.ApplicationLifecycleListener;

import org.jetbrains.annotations.NotNull;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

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
     * Public and mutable, and nothing in this class assigns it.
     */
    public NetworkStateHolder networkStateHolder;

    /**
     * The one set of components of this process. The repositories that need the application are
     * made on first use, after setApplication.
     */
    public static final SdkComponents instance = new SdkComponents(new PrivacyRepository(),
            new SecureInfoRepository(), new ConfigRepository(), new DeviceSdk(), new DeviceHardware(),
            new InstallationInfoRepository(), new ParentApplication(), new TelephonyFactory(),
            new LocationRepository(), "78.5.6");

    public RightToBeForgottenApi _rightToBeForgottenApi;

    private Application application;
    private SdkEnabledRepository sdkEnabledRepository;
    private DeviceIdRepository deviceIdRepository;
    private ProcessIdProvider processIdProvider;
    /**
     * One worker thread, so submitted tasks run one at a time in submission order.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final ApplicationLifecycleListener applicationLifecycleListener = new ApplicationLifecycleListener();
    private final SdkConfigProvider sdkConfigProvider = new SdkConfigProvider();
    /**
     * The two initialisers differ only by the name given to each here.
     */
    private final Initialiser startupInitialiser = new Initialiser("startup");
    private final Initialiser postStartupInitialiser = new Initialiser("post-startup");

    public synchronized void setApplication(Application application) {
        // The check is by identity, so setting the same Application again keeps the cached
        // repositories.
        if (this.application != application) {
            // The repositories work with the application they were made for.
            sdkEnabledRepository = null;
            deviceIdRepository = null;
            processIdProvider = null;
        }
        this.application = application;
    }

    public synchronized SdkEnabledRepository sdkEnabledRepository() {
        // A getter called before setApplication builds and caches its repository with a null
        // application; the next setApplication with a non-null application discards it so that it
        // is rebuilt.
        if (sdkEnabledRepository == null) sdkEnabledRepository = new SdkEnabledRepository(application);
        return sdkEnabledRepository;
    }

    public synchronized DeviceIdRepository deviceIdRepository() {
        if (deviceIdRepository == null) deviceIdRepository = new DeviceIdRepository(application);
        return deviceIdRepository;
    }

    public synchronized ProcessIdProvider processIdProvider() {
        if (processIdProvider == null) processIdProvider = new ProcessIdProvider(application);
        return processIdProvider;
    }

    public Executor executor() {
        return executor;
    }

    public ConfigRepository configRepository() {
        return configRepository;
    }

    public SdkConfigProvider sdkConfigProvider() {
        return sdkConfigProvider;
    }

    public ApplicationLifecycleListener applicationLifecycleListener() {
        return applicationLifecycleListener;
    }

    public Initialiser startupInitialiser() {
        return startupInitialiser;
    }

    public Initialiser postStartupInitialiser() {
        return postStartupInitialiser;
    }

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
        this.sdkVersionCode = sdkVersionCode;
    }
}
