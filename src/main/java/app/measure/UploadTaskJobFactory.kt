/*
 * Maps each upload task type to a newly built Job and wires that job with its dependencies.
 * createJob picks the job by the type's ordinal inside with(serviceLocator), so the locator's
 * accessors and this class's extension properties resolve without prefixes. A new Job object is
 * created on every call. Most helpers those jobs need are created lazily on first access and
 * written back into nullable fields on ServiceLocator or SdkServiceLocator, so later jobs reuse
 * them. createJobByName puts a lookup by name in front of createJob.
 */
package app.measure

import android.app.KeyguardManager
import android.content.Context
import android.telephony.euicc.EuiccManager

import app.measure.core.data.model.result.latency.LatencyResultItem
import app.measure.core.domain.info.app.version.VersionCode
import app.measure.core.domain.task.UploadTaskType
import com.raltatia.sdk.data.traceroute.Traceroute
import com.raltatia.sdk.domain.ConfigDownloader

/**
 * Builds a Job for each UploadTaskType from dependencies held by serviceLocator. Each helper below
 * is built on first access and stored back in a serviceLocator field. Later calls, and other
 * readers of that field, get the same instance.
 */
class UploadTaskJobFactory(val serviceLocator: ServiceLocator) {

    /**
     * Every job built here receives this one JobIdFactory once it exists.
     */
    val jobIdFactory: JobIdFactory
        get() = with(serviceLocator) {
            // The cached JobIdFactory is stored on the locator, not on this factory, so another
            // UploadTaskJobFactory built on the same locator hands out the same instance.
            if (_jobIdFactory == null) {
                _jobIdFactory = JobIdFactory()
            }
            _jobIdFactory!!
        }

    /**
     * Fetch [NetworkCapability] from ServiceLocator.
     */
    val networkCapability: NetworkCapability
        get() = with(serviceLocator) {
            // Built on first access and cached. Measurement and PublicIpJob both receive this same
            // instance.
            _networkCapability ?: NetworkCapabilityImpl(
                applicationContextWrapper(),
                applicationSettings(),
                networkSettingsRepository()
            ).also { _networkCapability = it }
        }

    /**
     * The when dispatches on type.ordinal, not on the constant. Inserting, removing or reordering
     * an UploadTaskType entry silently moves every later entry onto a different job. An ordinal
     * above 19 throws NoWhenBranchMatchedException.
     */
    fun createJob(type: UploadTaskType, taskName: String): Job {
        // Inside this block, unqualified calls such as dataUsageRepository() resolve against
        // serviceLocator. Names such as jobIdFactory, testFactory and networkCapability resolve to
        // this class's own properties.
        return with(serviceLocator) {
            // Branches follow the declaration order of UploadTaskType
            when (type.ordinal) {
                // configUpdater is the SdkServiceLocator extension defined below, so the first
                // UpdateConfigTask also builds and caches the ConfigDownloader.
                0 -> {
                    UpdateConfigTask(
                        SdkServiceLocator.configUpdater,
                        dataUsageRepository(),
                        jobIdFactory,
                    )
                }
                1 -> {
                    // The first Measurement built triggers most of the lazy helpers in this class,
                    // including deviceSettings, fiveGFieldDataCollectorFactory, wifiStatus,
                    // dhcpStatus, batteryStatus, lteReflectionCollectorFactory, screenStatus,
                    // esimStatusFactory, dataUsageCollector, devicePublicIpRepository and
                    // networkCapability. Building it therefore also performs the keyguard
                    // system-service lookup and, when deviceSdk().g() is true, the eUICC lookup.
                    Measurement(
                        deviceSdk(),
                        networkSettingsRepository(),
                        permissionRepository(),
                        locationResultDataMapper(),
                        telephonySimUtil(),
                        telephonyManagerWrapper(),
                        telephonySubscriptionsUtil(),
                        measurementCollectors(),
                        telephonyTypeFactory(),
                        measurementTaskNameFactory(),
                        deviceSettings,
                        sdkVersionName,
                        versionCode,
                        reportedCoreResultEventsRepository(),
                        fiveGFieldDataCollectorFactory,
                        wifiStatus,
                        dhcpStatus,
                        dataUsageRepository(),
                        networkCapability,
                        batteryStatus,
                        regularTelephonyManager(),
                        lteReflectionCollectorFactory,
                        screenStatus,
                        esimStatusFactory,
                        devicePublicIpRepository,
                        jobRepository(),
                        dataUsageCollector,
                        jobIdFactory
                    )
                }
                2 -> {
                    // Shares permissionRepository, deviceSdk, versionCode and sdkVersionName with
                    // Measurement. versionCode is read from VersionCode.get() on each access
                    // rather than cached.
                    SdkInfoJob(
                        permissionRepository(),
                        deviceSdk(),
                        versionCode,
                        sdkVersionName,
                        dataUsageRepository(),
                        telephonyTypeFactory(),
                        measurementTaskNameFactory(),
                        SdkServiceLocator.dependencyVersion,
                        jobIdFactory,
                    )
                }
                // Ordinals 3 to 5 build the download, upload and latency jobs. All three receive
                // the same cached testFactory, speedTestConfigMapper, latencyResultItemMapper and
                // connectionSwitcherFactory.
                3 -> getDownloadJob()
                4 -> getUploadSpeedTestJob()
                5 -> getLatencyJob()
                6 -> {
                    // taskNames keeps its default empty list here.
                    createUploadJob(UploadTaskType.SEND_RESULTS)
                }
                7 -> {
                    // Builds an upload of type SEND_DAILY_RESULTS limited to the single task name
                    // "daily".
                    createUploadJob(UploadTaskType.SEND_DAILY_RESULTS, listOf("daily"))
                }
                8 -> {
                    // Passes SEND_RESULTS as the upload type instead of this branch's own type,
                    // and limits the upload to the given taskName.
                    createUploadJob(UploadTaskType.SEND_RESULTS, listOf(taskName))
                }
                // Ordinals 9 and 11 share one configuration; only the name taken from type.name
                // differs. The flag is true here and false for ordinal 10.
                9, 11 -> {
                    DeviceJob(
                        type.name,
                        true,
                        locationResultDataMapper(),
                        dataUsageRepository(),
                        jobIdFactory
                    )
                }
                10 -> {
                    DeviceJob(
                        type.name,
                        false,
                        locationResultDataMapper(),
                        dataUsageRepository(),
                        jobIdFactory
                    )
                }
                // getNetworkJob returns a new NetworkJob each time, built around the same cached
                // testFactory that the speed and video jobs use.
                12 -> getNetworkJob()
                13 -> {
                    // Takes the shared testFactory and the cached videoMeasurementResultMapper.
                    // Ordinal 14 below builds NewVideoTestJob from SdkServiceLocator helpers
                    // instead.
                    VideoJob(
                        testFactory,
                        videoMeasurementResultMapper,
                        dataUsageRepository(),
                        testResultRepository(),
                        jobIdFactory
                    )
                }
                14 -> {
                    // All three SdkServiceLocator helpers are cached, so every NewVideoTestJob
                    // built here gets the same fetcher, processor and headless player.
                    // NewVideoTestJob.runJob sets itself as the processor's single listener, so
                    // only the job that started most recently receives callbacks.
                    // testResultRepository() serves as its JobDataStore.
                    NewVideoTestJob(
                        SdkServiceLocator.videoResourceFetcher,
                        testResultRepository(),
                        SdkServiceLocator.videoTestResultProcessor,
                        SdkServiceLocator.headlessVideoPlayer,
                        crashReporter(),
                        jobIdFactory,
                    )
                }
                15 -> getPublicIpJob()
                // Ordinals 15 to 18 delegate to the private builders below, and each builder
                // creates a new job on every call.
                16 -> getAppInfoJob()
                17 -> getTracerouteJob()
                18 -> getQualityDetectionJob()
                // Reads database() from SdkServiceLocator directly, while UploadJob gets its
                // database() from serviceLocator.
                19 -> TrimDatabaseJob(
                    SdkServiceLocator.database(),
                    dataUsageRepository(),
                    jobIdFactory,
                )
                else -> throw NoWhenBranchMatchedException()
            }
        }
    }

    /**
     * Returns null when fromName yields null for jobName. A type that resolves but has no branch
     * still throws from createJob.
     */
    fun createJobByName(jobName: String, taskName: String): Job? {
        val type = UploadTaskType.fromName(jobName)
        return type?.let { createJob(it, taskName) }
    }

    // region Fetch Job Params from service locator
    /**
     * Fetch [ConnectionSwitcherFactory] from ServiceLocator.
     */
    val connectionSwitcherFactory: ConnectionSwitcherFactory
        get() = with(serviceLocator) {
            // Shared by the download, upload and latency jobs. It is built from telephonySimUtil()
            // and telephonyTypeFactory() on first access.
            _connectionSwitcherFactory
                ?: ConnectionSwitcherFactory(telephonySimUtil(), telephonyTypeFactory())
                    .also { _connectionSwitcherFactory = it }
        }
    // endregion

    val versionCode: Int
        get() = VersionCode.get()

    /**
     * A constant string returned on each access and passed to Measurement, SdkInfoJob and
     * AppInfoJob.
     */
    val sdkVersionName: String
        get() = "78.5.6"

    /**
     * Fetch [SpeedTestConfigMapper] from ServiceLocator.
     */
    val speedTestConfigMapper: SpeedTestConfigMapper
        get() = with(serviceLocator) {
            // crashReporter() is captured once, when the mapper is first built, and the download,
            // upload and latency jobs all reuse that mapper.
            _speedTestConfigMapper
                ?: SpeedTestConfigMapper(crashReporter())
                    .also { _speedTestConfigMapper = it }
        }

    /**
     * Fetch [LatencyResultItemMapper] from ServiceLocator.
     */
    val latencyResultItemMapper: Mapper<LatencyResultItem, LatencyResultData>
        get() = with(serviceLocator) {
            // Built once. The download, upload and latency jobs then share this mapper.
            if (_latencyResultItemMapper == null) {
                _latencyResultItemMapper = LatencyResultItemMapper()
            }
            // Returns the locator's field, so a mapper already stored there by other code is used
            // as it is.
            _latencyResultItemMapper!!
        }

    /**
     * Each call returns a new job; only its arguments are shared. Only the download job receives
     * speedMeasurementResultMapper, and unlike the upload and latency jobs it gets no
     * dataUsageRepository or crashReporter.
     */
    private fun getDownloadJob(): DownloadSpeedTest = with(serviceLocator) {
        DownloadSpeedTest(
            application(),
            testFactory,
            speedTestConfigMapper,
            latencyResultItemMapper,
            speedMeasurementResultMapper,
            testResultRepository(),
            telephonyTypeFactory(),
            telephonySimUtil(),
            connectionSwitcherFactory,
            jobIdFactory
        )
    }

    /**
     * The argument order differs from the download job: the telephony helpers come before the
     * mappers here, so positional edits must follow each constructor's own order.
     */
    private fun getLatencyJob(): LatencyJob = with(serviceLocator) {
        LatencyJob(
            application(),
            testFactory,
            telephonySimUtil(),
            telephonyTypeFactory(),
            speedTestConfigMapper,
            latencyResultItemMapper,
            testResultRepository(),
            dataUsageRepository(),
            connectionSwitcherFactory,
            crashReporter(),
            jobIdFactory
        )
    }

    /**
     * Follows the download job's argument order, but drops speedMeasurementResultMapper and adds
     * dataUsageRepository before connectionSwitcherFactory and crashReporter after it.
     */
    private fun getUploadSpeedTestJob(): UploadSpeedTest = with(serviceLocator) {
        UploadSpeedTest(
            application(),
            testFactory,
            speedTestConfigMapper,
            latencyResultItemMapper,
            testResultRepository(),
            telephonyTypeFactory(),
            telephonySimUtil(),
            dataUsageRepository(),
            connectionSwitcherFactory,
            crashReporter(),
            jobIdFactory
        )
    }

    /**
     * Fetch [SpeedMeasurementResultMapper] from ServiceLocator.
     *
     * @receiver ServiceLocator
     */
    private val ServiceLocator.speedMeasurementResultMapper: SpeedMeasurementResultMapper
        get() {
            // The mapper is built with dataUsageRepository() on first access and reused by every
            // later download job.
            return _speedMeasurementResultMapper
                ?: SpeedMeasurementResultMapper(
                    dataUsageRepository()
                ).also { _speedMeasurementResultMapper = it }
        }

    /**
     * sdkVersionName and versionCode come from this factory, not from the locator, so AppInfoJob
     * reports the same values as SdkInfoJob.
     */
    private fun getAppInfoJob(): AppInfoJob {
        return with(serviceLocator) {
            AppInfoJob(
                application(),
                dataUsageRepository(),
                deviceSdk(),
                sdkVersionName,
                permissionRepository(),
                versionCode,
                jobIdFactory
            )
        }
    }

    private fun getTracerouteJob(): TracerouteJob {
        return with(serviceLocator) {
            // Traceroute and SessionListener are created fresh for each traceroute job and are not
            // cached.
            TracerouteJob(
                application(),
                dataUsageRepository(),
                Traceroute(),
                SessionListener(),
                endpointResolver(),
                diagLoggingManager(),
                telephonyTypeFactory(),
                testResultRepository(),
                crashReporter(),
                jobIdFactory
            )
        }
    }

    private fun getPublicIpJob(): PublicIpJob = with(serviceLocator) {
        PublicIpJob(
            devicePublicIpRepository,
            dataUsageRepository(),
            telephonySimUtil(),
            networkCapability,
            jobIdFactory
        )
    }

    /**
     * Needs no application context or test factory. It is built from the data usage repository,
     * the location mapper and the shared public IP repository.
     */
    private fun getQualityDetectionJob(): QualityDetectionJob = with(serviceLocator) {
        QualityDetectionJob(
            dataUsageRepository(),
            locationResultDataMapper(),
            devicePublicIpRepository,
            jobIdFactory
        )
    }

    private fun getNetworkJob(): NetworkJob = with(serviceLocator) {
        NetworkJob(
            application(),
            testFactory,
            dataUsageRepository(),
            diagLoggingManager(),
            telephonyTypeFactory(),
            crashReporter(),
            testResultRepository(),
            jobIdFactory
        )
    }

    /**
     * Fetch [VideoMeasurementResultMapper] from ServiceLocator.
     *
     * @receiver ServiceLocator
     */
    private val ServiceLocator.videoMeasurementResultMapper: VideoMeasurementResultMapper
        get() {
            // The mapper takes no constructor arguments, so it is constructed once and stored in
            // the locator field.
            return _videoMeasurementResultMapper
                ?: VideoMeasurementResultMapper().also { _videoMeasurementResultMapper = it }
        }

    /**
     * With the default empty taskNames, no task-name list is passed. The branches for ordinals 7
     * and 8 pass a single name.
     */
    fun createUploadJob(
        jobTaskType: UploadTaskType,
        taskNames: List<String> = emptyList()
    ): UploadJob = with(serviceLocator) {
        // The first UploadJob triggers jobResultsUploader, which in turn builds
        // uploadJobDataMapper, sendJobResultDataMapper and, through it, the device installation
        // factory. Later UploadJobs reuse all of them.
        UploadJob(
            configParser(),
            resultSender(),
            jobResultsUploader,
            crashReporter(),
            dataUsageRepository(),
            taskRepository(),
            database(),
            telephonySimUtil(),
            taskNames,
            jobTaskType,
            jobIdFactory,
        )
    }

    /**
     * Arguments are evaluated before the constructor runs, so the two mapper getters run and cache
     * their results before this uploader exists. Once _jobResultsUploader is set, this getter
     * calls none of them again.
     */
    private val ServiceLocator.jobResultsUploader: JobResultsUploader
        get() = _jobResultsUploader ?: JobResultsUploader(
            serverConfigResponseProcessor(),
            database(),
            uploadProcessingListener(),
            uploadJobDataMapper,
            sendJobResultDataMapper,
            keyValueRepository(),
            sdkEventNotifier(),
        ).also { _jobResultsUploader = it }

    private val ServiceLocator.uploadJobDataMapper
        get() = _uploadJobDataMapper ?: UploadJobDataMapper().also { _uploadJobDataMapper = it }

    /**
     * The ?: short-circuits, so the inner mappers are only looked up or built while the outer
     * mapper is not yet cached. Each inner mapper is stored in its own field. Any other reader of
     * those fields therefore gets the same instances.
     */
    private val ServiceLocator.sendJobResultDataMapper
        get() = _sendJobResultDataMapper ?: SendJobResultDataMapper(
            _genericSpeedResultUploadMapper
                ?: GenericSpeedResultUploadMapper().also { _genericSpeedResultUploadMapper = it },
            _downloadResultUploadMapper
                ?: DownloadResultUploadMapper().also { _downloadResultUploadMapper = it },
            _uploadSpeedResultUploadMapper
                ?: UploadSpeedResultUploadMapper().also { _uploadSpeedResultUploadMapper = it },
            _latencyResultUploadMapper
                ?: LatencyResultUploadMapper().also { _latencyResultUploadMapper = it },
            _videoResultUploadMapper
                ?: VideoResultUploadMapper().also { _videoResultUploadMapper = it },
            _coreResultItemUploadMapper
                ?: CoreResultItemUploadMapper().also { _coreResultItemUploadMapper = it },
            _dailyResultUploadMapper
                ?: DailyResultUploadMapper().also { _dailyResultUploadMapper = it },
            _udpResultUploadMapper
                ?: UdpResultUploadMapper().also { _udpResultUploadMapper = it },
            _publicIpResultUploadMapper
                ?: PublicIpResultUploadMapper().also { _publicIpResultUploadMapper = it },
            _deviceInstallationInfoMapper
                ?: DeviceInstallationInfoMapper().also { _deviceInstallationInfoMapper = it },
            getDeviceInstallationFactory(),
            reflectionResultUploadMapper,
            tracerouteResultUploadMapper,
        ).also { _sendJobResultDataMapper = it }

    /**
     * Cached after the first call. The hasher and Google Play repository it needs are built and
     * cached by their own helpers.
     */
    private fun ServiceLocator.getDeviceInstallationFactory(): DeviceInstallationFactory =
        _deviceInstallationFactory ?: DeviceInstallationFactory(
            deviceRepository(),
            telephonyTypeFactory(),
            permissionRepository(),
            dataUsageRepository(),
            installationRepository(),
            coreBackendApi(),
            configParser(),
            measurementTaskNameFactory(),
            getGooglePlayRepository(),
            locationResultDataMapper(),
            getDeviceIdHasher(),
            appVersionCode(),
        ).also { _deviceInstallationFactory = it }

    /**
     * Built from keyValueRepository() and crashReporter() on the first call, then reused by the
     * device installation factory.
     */
    private fun ServiceLocator.getDeviceIdHasher(): DeviceIdHasher =
        _deviceIdHasher ?: DeviceIdHasher(keyValueRepository(), crashReporter()).also { _deviceIdHasher = it }

    private fun ServiceLocator.getGooglePlayRepository(): GooglePlayRepository =
        _googlePlayRepository ?: GooglePlayRepository().also { _googlePlayRepository = it }

    /**
     * Fetch [DeviceIpResolver] from ServiceLocator.
     *
     * @receiver ServiceLocator
     */
    private val ServiceLocator.deviceIpResolver: DeviceIpResolver
        get() {
            // The interface and address providers are created only while the resolver is first
            // built, and they live only inside it.
            if (_deviceIpResolver == null) {
                // The providers are created in one order but passed in the opposite order: the
                // constructor takes the address provider first and the interface provider second.
                val ifaceProvider = NetworkInterfaceProvider()
                val inetAddressProvider = InetAddressProvider()
                _deviceIpResolver = DeviceIpResolver(
                    inetAddressProvider,
                    ifaceProvider
                )
            }

            return _deviceIpResolver!!
        }

    /**
     * Fetch [DevicePublicIpRepository] from ServiceLocator.
     */
    val devicePublicIpRepository: DevicePublicIpRepository
        get() = with(serviceLocator) {
            // One repository instance is shared by Measurement, PublicIpJob and
            // QualityDetectionJob. Its resolver is built and cached first by deviceIpResolver.
            if (_devicePublicIpRepository == null) {
                // Reading deviceIpResolver first builds and caches the resolver when needed, and
                // only then is the repository built and stored.
                _devicePublicIpRepository = DevicePublicIpRepository(
                    coreBackendApi(),
                    deviceIpResolver,
                    connectivityServiceWrapper()
                )
            }

            _devicePublicIpRepository!!
        }

    /**
     * Fetch [DataUsageCollector] from ServiceLocator.
     *
     * @receiver ServiceLocator
     */
    private val ServiceLocator.dataUsageCollector: DataUsageCollector
        get() {
            // The collector is built once, and the repository given to it is constructed here at
            // that time.
            if (_dataUsageCollector == null) {
                _dataUsageCollector = DataUsageCollector(
                    dataUsageStatsProvider(),
                    DataUsageRepository()
                )
            }

            return _dataUsageCollector!!
        }

    /**
     * Fetch [DependencyVersion] from ServiceLocator.
     *
     * @receiver ServiceLocator
     */
    private val ServiceLocator.dependencyVersion: DependencyVersion
        get() {
            if (_dependencyVersion == null) {
                // dependencyProvider() is captured once, when this value is first built.
                _dependencyVersion = DependencyVersion(dependencyProvider())
            }

            return _dependencyVersion!!
        }

    /**
     * Fetch [ConfigDownloader] from ServiceLocator.
     *
     * @receiver SdkServiceLocator
     */
    private val SdkServiceLocator.configUpdater: ConfigDownloader
        get() {
            // Built once and cached on SdkServiceLocator. UpdateConfigTask always receives this
            // same downloader afterwards.
            if (_configUpdater == null) {
                // All six collaborators are read from SdkServiceLocator when the downloader is
                // first built, and the downloader keeps them for as long as it is cached.
                _configUpdater = ConfigDownloader(
                    coreBackendApi(),
                    configParser(),
                    configStore(),
                    serverConfigResponseProcessor(),
                    crashReporter(),
                    sdkEventNotifier()
                )
            }

            return _configUpdater!!
        }

    /**
     * Fetch [DeviceSettings] from ServiceLocator.
     *
     * @receiver ServiceLocator
     */
    private val ServiceLocator.deviceSettings: DeviceSettings
        get() {
            if (_deviceSettings == null) {
                // The contentResolver is read from application() once, when the settings object is
                // first built.
                _deviceSettings = DeviceSettings(
                    application().contentResolver,
                    deviceSdk(),
                )
            }

            return _deviceSettings!!
        }

    /**
     * Fetch [TestFactory] from ServiceLocator.
     */
    val testFactory: TestFactory
        get() = with(serviceLocator) {
            // The telephony manager comes from telephonyTypeFactory().create() once, when
            // TestFactory is first built. Later calls keep using that captured manager. The upload
            // provider and video resource factories it needs are built and cached first.
            if (_testFactory == null) {
                // Each SessionListener() call creates a new listener, so the one inside
                // TestFactory is distinct from those given to traceroute jobs and to
                // VideoPlayerSourceFactory.
                _testFactory = TestFactory(
                    application(),
                    applicationSettings(),
                    SessionListener(),
                    endpointResolver(),
                    diagLoggingManager(),
                    uploadProviderFactory,
                    videoResourceGetterFactory,
                    miscConfigRepository(),
                    telephonySimUtil(),
                    telephonyTypeFactory().create().telephonyManager
                )
            }

            _testFactory!!
        }

    /**
     * Fetch [UploadProviderFactory] from ServiceLocator.
     *
     * @receiver ServiceLocator
     */
    private val ServiceLocator.uploadProviderFactory: UploadProviderFactory
        get() {
            if (_uploadProviderFactory == null) {
                // As in testFactory, the manager is captured once at first build and kept for the
                // life of the cached factory.
                val telephonyManager = telephonyTypeFactory().create().telephonyManager
                // This telephony manager comes from a separate create() call, not the one
                // testFactory made.
                _uploadProviderFactory = UploadProviderFactory(
                    application(),
                    telephonyManager,
                    applicationSettings(),
                    networkSettingsRepository()
                )
            }

            return _uploadProviderFactory!!
        }

    /**
     * Fetch [VideoResourceGetterFactory] from ServiceLocator.
     *
     * @receiver ServiceLocator
     */
    private val ServiceLocator.videoResourceGetterFactory: VideoResourceGetterFactory
        get() {
            // _networkResource has its own field, so an existing NetworkResource is reused rather
            // than rebuilt.
            if (_videoResourceGetterFactory == null) {
                _videoResourceGetterFactory = VideoResourceGetterFactory(
                    miscConfigRepository(),
                    _networkResource ?: NetworkResource().also { _networkResource = it }
                )
            }

            return _videoResourceGetterFactory!!
        }

    /**
     * Fetch [FiveGFieldDataCollectorFactory] from ServiceLocator.
     *
     * @receiver ServiceLocator
     */
    private val ServiceLocator.fiveGFieldDataCollectorFactory: FiveGFieldDataCollectorFactory
        get() {
            // The extractor factory is reused if some other path already stored it. Otherwise it
            // is created and kept before the collector factory is built around it.
            if (_fiveGFieldDataCollectorFactory == null) {
                if (_fiveGExtractorFactory == null) {
                    _fiveGExtractorFactory = FiveGExtractorFactory(
                        coreBackendApi(),
                        deviceInfoRepository(),
                    )
                }

                _fiveGFieldDataCollectorFactory = FiveGFieldDataCollectorFactory(
                    _fiveGExtractorFactory!!,
                    deviceSdk()
                )
            }

            return _fiveGFieldDataCollectorFactory!!
        }

    /**
     * Fetch [WifiStatus] from ServiceLocator.
     *
     * @receiver ServiceLocator
     */
    private val ServiceLocator.wifiStatus
        get() = run {
            if (_wifiStatus == null) {
                // WifiStatus and DhcpStatus both take wifiManager() and applicationSettings();
                // only WifiStatus also takes networkSettingsRepository().
                _wifiStatus = WifiStatus(
                    wifiManager(),
                    applicationSettings(),
                    networkSettingsRepository()
                )
            }

            _wifiStatus!!
        }

    /**
     * Fetch [DhcpStatus] from ServiceLocator.
     *
     * @receiver ServiceLocator
     */
    private val ServiceLocator.dhcpStatus
        get() = run {
            if (_dhcpStatus == null) {
                _dhcpStatus = DhcpStatus(
                    wifiManager(),
                    applicationSettings(),
                )
            }

            _dhcpStatus!!
        }

    /**
     * Fetch [BatteryStatus] from ServiceLocator.
     *
     * @receiver ServiceLocator
     */
    private val ServiceLocator.batteryStatus
        get() = run {
            if (_batteryStatus == null) {
                // Only the application is passed in, and the status object is cached from the
                // first Measurement onwards.
                _batteryStatus = BatteryStatus(application())
            }

            _batteryStatus!!
        }

    /**
     * Fetch [ReflectionResultUploadMapper] from ServiceLocator.
     *
     * @receiver ServiceLocator
     */
    private val ServiceLocator.reflectionResultUploadMapper
        get() = _reflectionResultUploadMapper
            ?: ReflectionResultUploadMapper().also { _reflectionResultUploadMapper = it }

    /**
     * Fetch [TracerouteResultUploadMapper] from ServiceLocator.
     *
     * @receiver ServiceLocator
     */
    private val ServiceLocator.tracerouteResultUploadMapper
        get() = _tracerouteResultUploadMapper
            ?: TracerouteResultUploadMapper().also { _tracerouteResultUploadMapper = it }

    /**
     * Fetch [LteReflectionCollectorFactory] from ServiceLocator.
     *
     * @receiver ServiceLocator
     */
    private val ServiceLocator.lteReflectionCollectorFactory: LteReflectionCollectorFactory
        get() {
            if (_lteReflectionCollectorFactory == null) {
                // _reflector has its own field, so a Reflector that already exists is shared with
                // this collector factory.
                if (_reflector == null) {
                    _reflector = Reflector()
                }

                _lteReflectionCollectorFactory = LteReflectionCollectorFactory(
                    _reflector!!
                )
            }

            return _lteReflectionCollectorFactory!!
        }

    /**
     * Fetch [ScreenStatus] from ServiceLocator.
     *
     * @receiver ServiceLocator
     */
    private val ServiceLocator.screenStatus
        get() = run {
            if (_screenStatus == null) {
                // powerManager() is called before the keyguard check, so it is fetched even when a
                // cached keyguard manager is reused.
                val powerManagerWrapper = powerManager()
                // The cast to KeyguardManager throws if getSystemService returns null. Once
                // fetched, the manager stays cached separately from ScreenStatus.
                if (_keyguardManager == null) {
                    val keyguardManagerSystemService = application().applicationContext.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
                    _keyguardManager = keyguardManagerSystemService
                }
                val keyguardManager = _keyguardManager!!
                val networkSettingsRepository = networkSettingsRepository()

                _screenStatus = ScreenStatus(
                    powerManagerWrapper,
                    keyguardManager,
                    networkSettingsRepository
                )
            }

            // Cached after the first build, so the power manager, keyguard manager and
            // networkSettingsRepository() it holds are captured once.
            _screenStatus!!
        }

    /**
     * Fetch [EsimStatusFactory] from ServiceLocator.
     *
     * @receiver ServiceLocator
     */
    private val ServiceLocator.esimStatusFactory: EsimStatusFactory
        get() {
            if (_esimStatusFactory == null) {
                // EuiccManager is only looked up when deviceSdk().g() returns true. Otherwise
                // esimManager stays null and EsimStatusFactory is built with null. Because the
                // factory is then cached, g() is not checked again.
                if (_euiccManager == null && deviceSdk().g()) {
                    // As with the keyguard lookup, the as-cast throws when getSystemService
                    // returns null, so nothing is cached on that path.
                    val euiccManagerSystemService = application().applicationContext.getSystemService(Context.EUICC_SERVICE) as EuiccManager
                    _euiccManager = euiccManagerSystemService
                }
                val esimManager = _euiccManager
                val networkSettingsRepository = networkSettingsRepository()

                _esimStatusFactory = EsimStatusFactory(
                    esimManager,
                    networkSettingsRepository
                )
            }

            return _esimStatusFactory!!
        }

    /**
     * Fetch [YouTubeUrlResourceFetcher] from ServiceLocator.
     *
     * @receiver SdkServiceLocator
     */
    private val SdkServiceLocator.youTubeUrlResourceFetcher: YouTubeUrlResourceFetcher
        get() = _youTubeUrlResourceFetcher
            ?: YouTubeUrlResourceFetcher().also { _youTubeUrlResourceFetcher = it }

    /**
     * Fetch [VideoResourceFetcher] from ServiceLocator.
     *
     * @receiver SdkServiceLocator
     */
    private val SdkServiceLocator.videoResourceFetcher: VideoResourceFetcher
        get() {
            if (_videoResourceFetcher == null) {
                // youTubeUrlResourceFetcher is resolved first, so the fetcher wraps the cached
                // instance.
                _videoResourceFetcher = VideoResourceFetcher(
                    youTubeUrlResourceFetcher,
                    crashReporter()
                )
            }

            return _videoResourceFetcher!!
        }

    /**
     * Fetch [VideoTestResultProcessor] from ServiceLocator.
     *
     * @receiver SdkServiceLocator
     */
    private val SdkServiceLocator.videoTestResultProcessor: VideoTestResultProcessor
        get() = _videoTestResultProcessor
            ?: VideoTestResultProcessor().also { _videoTestResultProcessor = it }

    /**
     * Fetch [IpHostDetector] from ServiceLocator.
     *
     * @receiver SdkServiceLocator
     */
    private val SdkServiceLocator.ipHostDetector
        get() = _ipHostDetector ?: IpHostDetector().also { _ipHostDetector = it }

    /**
     * Fetch [VideoPlayerSourceFactory] from ServiceLocator.
     *
     * @receiver SdkServiceLocator
     */
    private val SdkServiceLocator.videoPlayerSourceFactory: VideoPlayerSourceFactory
        get() {
            if (_videoPlayerSourceFactory == null) {
                // Built once. The SessionListener created here stays inside the cached factory and
                // is reused by every later player.
                _videoPlayerSourceFactory = VideoPlayerSourceFactory(
                    application(),
                    dataUsageRepository(),
                    SessionListener(),
                    mediaPlayerProvider(),
                    ipHostDetector,
                    executor()
                )
            }

            return _videoPlayerSourceFactory!!
        }

    /**
     * Fetch [HeadlessVideoPlayer] from ServiceLocator.
     *
     * @receiver SdkServiceLocator
     */
    private val SdkServiceLocator.headlessVideoPlayer: HeadlessVideoPlayer
        get() {
            // Takes the same cached videoTestResultProcessor that createJob passes to
            // NewVideoTestJob, so the player and the job share one processor.
            if (_headlessVideoPlayer == null) {
                _headlessVideoPlayer = HeadlessVideoPlayer(
                    videoPlayerSourceFactory,
                    videoTestResultProcessor
                )
            }

            return _headlessVideoPlayer!!
        }
}
