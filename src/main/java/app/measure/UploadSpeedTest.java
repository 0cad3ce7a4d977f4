/*
 * Runs one upload-speed job. runTest builds a ThroughputResult, sets up and starts an UploadTask
 * with its monitors and worker threads, then blocks on a one-count latch. The latch opens when the
 * task calls back onTestCompleted or onTestFailed on this object. Progress callbacks turn the
 * result into UploadResult samples for the job's result listener. The final sample goes to
 * onJobCompleted, and its host and IP are cached when the job has none stored. The connection,
 * uploadTask and testResult fields are set during runTest and read by the callbacks.
 */
package app.measure;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CyclicBarrier;

import app.measure.sdk.job.type.JobType;
import app.measure.sdk.measurement.speed.throughput.ThroughputResult;
import app.measure.sdk.measurement.speed.throughput.ThroughputTest;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

/**
 * Acts as both the task's ThroughputTest listener and its upload callback, so all progress,
 * completion and failure signals come back here.
 */
public final class UploadSpeedTest extends JobTask implements ThroughputTest.Listener, UploadTask.UploadCallback {
    public final Context context;
    public final Logger crashReporter;
    public final ConnectionSwitcherFactory connectionSwitcherFactory;
    public final NetworkStateRepository networkStateRepository;
    public final TestFactory testFactory;
    public final JobDataStore jobDataRepository;
    public final ResultItemMapper<ThroughputResult.LatencyResultItem, LatencyResult> resultItemMapper;
    public final SpeedTestConfigMapper configMapper;
    public final DateTimeRepository dateTimeRepository;
    public final TelephonyFactory telephonyFactory;
    /**
     * Set in runTest; until then buildResultItem reports a connection type of -1.
     */
    public ConnectionSwitcher connection;
    public UploadTask uploadTask;
    public final String uploadSpeedName;
    public ThroughputResult testResult;
    /**
     * Count of one: released by onTestCompleted or onTestFailed, and waited on at the end of
     * runTest.
     */
    public final CountDownLatch latch;

    /**
     * The unchecked cast drops the wildcards so map can be called with a LatencyResult. Generics
     * are erased, so nothing is checked at run time. uploadSpeedName is the key for every
     * result-listener call and also the task name.
     */
    @SuppressWarnings("unchecked")
    public UploadSpeedTest(Context context, TestFactory testFactory, SpeedTestConfigMapper speedTestConfigMapper,
                           ResultItemMapper<? extends ThroughputResult.LatencyResultItem, ? super LatencyResult> latencyResultItemMapper,
                           JobDataStore sharedJobDataRepository,
                           TelephonyFactory telephonyFactory, NetworkStateRepository networkStateRepository,
                           DateTimeRepository dateTimeRepository,
                           ConnectionSwitcherFactory connectionSwitcherFactory,
                           Logger crashReporter, JobIdFactory jobIdFactory) {
        super(jobIdFactory);

        this.context = context;
        this.testFactory = testFactory;
        this.configMapper = speedTestConfigMapper;
        this.resultItemMapper = (ResultItemMapper<ThroughputResult.LatencyResultItem, LatencyResult>) latencyResultItemMapper;
        jobDataRepository = sharedJobDataRepository;
        this.telephonyFactory = telephonyFactory;
        this.networkStateRepository = networkStateRepository;
        this.dateTimeRepository = dateTimeRepository;
        this.connectionSwitcherFactory = connectionSwitcherFactory;
        this.crashReporter = crashReporter;
        this.latch = new CountDownLatch(1);
        this.uploadSpeedName = JobType.UPLOAD_SPEED.name();
    }

    @Override
    public String getTaskName() {
        return this.uploadSpeedName;
    }

    /**
     * Forwards every non-null update, even after running turns false, unlike onTestProgress.
     */
    @Override
    public void onTestUpdated(ThroughputResult result) {
        if (result != null) {
            UploadResult sample = this.buildResultItem(result);
            JobResultListener resultWriterFactory = this.resultListener;
            if (resultWriterFactory != null) {
                resultWriterFactory.onJobProgress(this.uploadSpeedName, sample);
            }
        }
    }

    /**
     * runTest registers this object with setListener, and its failure paths call onTestFailed
     * through task.listener. That is how those paths also release the latch.
     */
    @Override
    public void onTestFailed(ThroughputResult result) {
        this.latch.countDown();
    }

    @Override
    public void onTestProgress(ThroughputResult result) {
        // Drops progress samples once the job is no longer running.
        if (!this.running) {
            return;
        }
        if (result != null) {
            UploadResult item = this.buildResultItem(result);
            JobResultListener resultWriterFactory = this.resultListener;
            if (resultWriterFactory != null) {
                resultWriterFactory.onJobProgress(this.uploadSpeedName, item);
            }
        }
    }

    @Override
    public void onTestCompleted(ThroughputResult result) {
       this.latch.countDown();
    }

    /**
     * Only reports the error. The latch is not counted down, so runTest keeps waiting for a
     * completion or failure callback.
     */
    @Override
    public void onUnknownError(Exception e) {
        this.crashReporter.report("Upload speed unknown error: " + e);
    }

    /**
     * The base call runs first; the config, jobId and factories are read only after it.
     */
    @Override
    public void runTest(long jobId, String taskName, String dataEndpoint, boolean isParallel) {
        super.runTest(jobId, taskName, dataEndpoint, isParallel);
        SpeedTestSettings settings = this.getJobConfig().taskConfig.speedTestSettings;
        SpeedTestConfig speedTestConfig = this.configMapper.map(settings);
        this.connection = this.connectionSwitcherFactory.create();
        int networkGeneration = this.networkStateRepository.getNetworkType();
        int subscriptionId = this.telephonyFactory.create().getSubscriptionId();
        // Latency items come from the traffic events stored for this job, and an empty list is
        // used when none are stored.
        List<ThroughputResult.LatencyResultItem> resultItems = this.buildResultItems();
        this.testResult = new ThroughputResult(
                networkGeneration,
                subscriptionId,
                resultItems
        );

        TestFactory factory = this.testFactory;
        BackgroundConfig backgroundConfig = this.getJobConfig().taskConfig.backgroundConfig;
        // The test duration depends on isParallel and on the network type reported by the factory
        long duration = isParallel
                ? (factory.networkStateRepository.getNetworkType() == 1 ? speedTestConfig.wifiDuration : speedTestConfig.mobileDuration)
                : speedTestConfig.defaultDuration;
        // For example, with isParallel true and network type 1 the task gets wifiDuration, and
        // with any other type it gets mobileDuration. With isParallel false it gets
        // defaultDuration whatever the type.
        this.uploadTask = new UploadTask(duration, speedTestConfig.threadCount, speedTestConfig,
                factory.eventRecorder, factory.uploadServerProvider, factory.trafficMonitor,
                factory.connectionMonitorFactory.create(factory.appContext, backgroundConfig.minInterval, backgroundConfig.maxInterval),
                speedTestConfig.uploadBufferSize, speedTestConfig.uploadTimeout, this);
        UploadTask task = this.uploadTask;
        if (task != null) {
            task.setListener(this);
            ThroughputResult result = this.testResult;
            Context context = this.context;
            // Listeners are attached to the monitors here, ahead of the reset and start calls
            // below, so neither monitor starts without its listener.
            ConnectionMonitor connectionMonitor = task.connectionMonitor;
            if (connectionMonitor != null) {
                connectionMonitor.listener = new UploadConnectionListener(task, task.eventRecorder);
            }
            TrafficMonitor trafficMonitor = task.trafficMonitor;
            if (trafficMonitor != null) {
                trafficMonitor.listener = new UploadTrafficListener(task, task.eventRecorder);
            }
            // elapsedRealtime is monotonic, so a change to the wall clock cannot skew the measured
            // interval.
            task.startTime = SystemClock.elapsedRealtime();
            // Clearing first makes START the first event this run records.
            task.eventRecorder.clear();
            task.eventRecorder.log("START", null, task.getEventData());
            ConnectionMonitor startedConnectionMonitor = task.connectionMonitor;
            if (startedConnectionMonitor != null) {
                // Each monitor is reset before it starts, so every run begins from the reset
                // state.
                startedConnectionMonitor.reset();
                task.connectionMonitor.start();
            }
            TrafficMonitor startedTrafficMonitor = task.trafficMonitor;
            if (startedTrafficMonitor != null) {
                startedTrafficMonitor.reset();
                task.trafficMonitor.start(context);
            }
            ThroughputTest.TestType testType = ThroughputTest.TestType.UPLOAD;
            // The test type and result are set on the task before the barrier, the provider and
            // the threads that read task.result.
            task.initialize(testType, result);
            // One party per upload thread, one for this thread and one for the OS traffic thread if used
            task.barrier = new CyclicBarrier(task.threadCount + 1 + (task.usesOsTraffic() ? 1 : 0));
            UploadServerProvider serverProvider = task.serverProvider;
            SpeedTestConfig config = task.config;
            List<ThroughputResult.LatencyResultItem> latencyItems = task.result.latencyItems;
            ServerSelector selector = new ServerSelector(serverProvider.serverRepository, serverProvider.dateTimeRepository,
                    serverProvider.networkRepository, config, latencyItems, serverProvider.crashReporter);
            serverProvider.selector = selector;
            // If selectServer returns the invalid marker, a random name from the list is used.
            // With 3 names the index is 0 to 2. With an empty list, "server-list-empty-error" is
            // used, which is non-empty and so still takes the provider branches below.
            if ((selector.serverName = selector.selectServer(selector.serverNames)).equals("invalid-server-name")) {
                List<String> serverNames = selector.serverNames;
                selector.serverName = serverNames.isEmpty()
                        ? "server-list-empty-error"
                        : serverNames.get(selector.random.nextInt(serverNames.size()));
            }
            String uploadUrl = selector.buildUrl(selector.serverName, testType);
            String serverName;
            UploadEndpoint endpoint = new UploadEndpoint(serverName = selector.serverName, uploadUrl);
            Charset charset = HttpUtils.UTF8;
            // HTTPS is decided by the literal lowercase prefix of the URL. Only then is
            // HttpsUploadProvider built, and its openConnection casts to HttpsURLConnection.
            boolean isHttps = uploadUrl.startsWith("https://");
            UploadProvider provider;
            // An empty server name leaves the provider null, which takes the failure branch
            // further down.
            if (!TextUtils.isEmpty(serverName)) {
                if (serverName.startsWith("akamai")) {
                    // Blocks this thread for the fetch, bounded by HttpUtils' 1-second timeouts.
                    // The text must parse as whole seconds. A null result from any fetch failure,
                    // or text that fails to parse (a trailing newline, for instance), falls back
                    // to the device clock: 1234567 ms becomes 1234 s.
                    String serverTime = HttpUtils.fetchText("https://time.akamai.com");
                    long serverTimeSeconds;
                    try {
                        serverTimeSeconds = serverTime != null
                                ? Long.parseLong(serverTime)
                                : System.currentTimeMillis() / 1000L;
                    } catch (NumberFormatException e) {
                        serverTimeSeconds = System.currentTimeMillis() / 1000L;
                    }
                    if (isHttps) {
                        provider = new HttpsAkamaiUploadProvider(endpoint, serverTimeSeconds);
                    } else {
                        provider = new AkamaiUploadProvider(endpoint, serverTimeSeconds);
                    }
                } else if (isHttps) {
                    provider = new HttpsUploadProvider(endpoint);
                } else {
                    provider = new HttpUploadProvider(endpoint);
                }
            } else {
                provider = null;
            }
            task.uploadProvider = provider;
            if (provider != null) {
                // The CDN name is written into the same result object that was handed to
                // initialize.
                result.uploadCdnName = provider.getCdnName();
                task.uploadProvider.getUploadTarget();
                // The traffic source is chosen once here. buildResultItem then reads either the OS
                // traffic fields or the buffer fields according to it.
                task.result.trafficSource = task.usesOsTraffic()
                        ? ThroughputResult.TrafficSource.OS_TRAFFIC
                        : ThroughputResult.TrafficSource.SENT_TO_BUFFER_OR_REC_FROM_BUFFER;
                // Every worker shares the one provider and result. The threads are named
                // UPLOAD-THREAD-0 up to threadCount-1 and passed to registerThread before they
                // start.
                for (int i = 0; i < task.threadCount; i++) {
                    UploadProvider threadProvider = task.uploadProvider;
                    ThroughputResult threadResult = task.result;
                    UploadWorker worker = new UploadWorker(task, threadProvider, threadResult);
                    String threadName = "UPLOAD-THREAD-" + i;
                    Thread thread = new Thread(worker);
                    thread.setName(threadName);
                    task.registerThread(thread);
                    thread.start();
                }
                // The extra thread exists only when OS traffic is used, matching the extra barrier
                // party counted above.
                if (task.usesOsTraffic()) {
                    Runnable runnable = task.dataTrafficRunnable;
                    Thread thread = new Thread(runnable);
                    thread.setName("UPLOAD-DATATRAFFIC-THREAD");
                    task.registerThread(thread);
                    thread.start();
                }
                // Interruption or a broken barrier fails the test as a missing provider does, and
                // an interruption stays set, so the wait below stops the job.
                try {
                    // This thread is itself a party, so await returns only when every worker and
                    // the traffic thread, if there is one, have also arrived. Completion is
                    // scheduled only after that.
                    task.barrier.await();
                    task.scheduleCompletion(task.uploadProvider.getUploadTarget(), new UploadCompletionCallback(task));
                } catch (InterruptedException | BrokenBarrierException e) {
                    if (e instanceof InterruptedException) {
                        Thread.currentThread().interrupt();
                    }
                    // The order is stop, then notify, then release. The notification reaches
                    // onTestFailed and releases the latch.
                    task.stop();
                    if (task.listener != null) {
                        task.listener.onTestFailed(task.result);
                    }
                    task.release();
                }
            } else {
                // The missing provider is logged as an error. finished is set before stop, and
                // onTestFailed releases the latch; without that call runTest would wait forever.
                task.eventRecorder.logError(new NullPointerException("Upload service provider is null"), task.getEventData());
                task.finished = true;
                task.stop();
                ThroughputTest.Listener listener = task.listener;
                if (listener != null) {
                    listener.onTestFailed(task.result);
                }
                task.release();
            }
        }
        try {
            // There is no timeout, so runTest returns only after a completion or failure callback
            // or an interruption.
            latch.await();
        } catch (InterruptedException e) {
            // Rethrown unchecked, as the overridden method declares no checked exceptions
            throw sneakyThrow(e);
        }
        super.onTestFinished(jobId, taskName);
        if (uploadTask != null) {
            // Detaches this object from the task once the final result is being published.
            uploadTask.listener = null;
        }
        ThroughputResult result = testResult;
        if (result != null) {
            UploadResult sample = this.buildResultItem(result);
            // The host and IP are cached before listeners are told the job completed.
            this.cacheServer(sample.uploadHost, sample.uploadIp);
            JobResultListener resultWriterFactory = this.resultListener;
            if (resultWriterFactory != null) {
                resultWriterFactory.onJobCompleted(this.uploadSpeedName, sample);
            }
        } else {
            JobResultListener resultWriterFactory = this.resultListener;
            if (resultWriterFactory != null) {
                resultWriterFactory.onJobError(this.uploadSpeedName, "Speed measurement result is null");
            }
        }
    }

    /**
     * Writes the host through putHost and the IP through putUrl, but only when both the stored
     * resource and the stored URL are null or blank. For example, a resource of "" with a null URL
     * is overwritten, while any stored value leaves both unchanged, so the first server cached for
     * the job is kept.
     */
    public final void cacheServer(String host, String ip) {
        String repositoryHostName = this.jobDataRepository.getResource(jobId);
        String jobUrl = this.jobDataRepository.getUrl(jobId);
        if ((repositoryHostName == null || StringsKt.isBlank(repositoryHostName)) && (jobUrl == null || StringsKt.isBlank(jobUrl))) {
            this.jobDataRepository.putHost(jobId, host);
            this.jobDataRepository.putUrl(jobId, ip);
        }
    }

    /**
     * Builds a snapshot from the shared result each time it is called, stamped with the current
     * wall-clock time.
     */
    public final UploadResult buildResultItem(ThroughputResult result) {
        int connectionType = this.connection != null ?
                this.connection.getConnectionType() : -1;
        long measurementId = this.getMeasurementId();
        long jobId = this.jobId;
        String taskName = getJobName();

        String testUuid = this.testUuid;
        long timestamp = System.currentTimeMillis();
        String jobType = JobType.UPLOAD_SPEED.name();

        long throughputKbps;
        // Worked through: 250000 OS bytes over a duration of 2000 give 2000000 / 2000 = 1000. A
        // zero duration gives -1 instead of dividing.
        if (result.trafficSource == ThroughputResult.TrafficSource.OS_TRAFFIC && result.osTrafficDuration != 0)
            throughputKbps = Math.round((float) (result.osTrafficBytes * 8) / result.osTrafficDuration);
        else
            throughputKbps = -1;

        // With OS traffic the rate is 8 times the rounded calculateSpeed over the OS times and
        // sizes; otherwise it is result.getSpeed().
        long rateKbps = result.trafficSource == ThroughputResult.TrafficSource.OS_TRAFFIC ?
                Math.round(8f * ThroughputResult.round(ThroughputResult.calculateSpeed(result.osTrafficTimes, result.osTrafficSizes), 10)) : result.getSpeed();
        long durationMillis = result.trafficSource == ThroughputResult.TrafficSource.OS_TRAFFIC ?
                result.osTrafficBytes : result.bufferBytes;
        // Takes the last OS size, and null when that list is null or empty.
        Long passedBytes = result.osTrafficSizes != null && result.osTrafficSizes.size() != 0 ? result.osTrafficSizes.get(result.osTrafficSizes.size() - 1) : null;
        String clientLatencies = result.clientLatencies;
        String server = result.uploadHost;
        int port = result.uploadPort;
        // serverLatencies joins the times and networkLatencies joins the sizes of the source
        // chosen by trafficSource.
        String serverLatencies = ThroughputResult.joinValues(result.trafficSource == ThroughputResult.TrafficSource.OS_TRAFFIC ? result.osTrafficTimes : result.bufferTimes);
        String networkLatencies = ThroughputResult.joinValues(result.trafficSource == ThroughputResult.TrafficSource.OS_TRAFFIC ? result.osTrafficSizes : result.bufferSizes);
        String provider = result.uploadCdnName;
        String ip = result.uploadIp;
        long photoCapturedTimestamp = result.testTimestamp;
        int trafficTypeId = result.trafficSource.id;
        // Worked through: 50000 buffer bytes over 400 give 400000 / 400 = 1000. A bufferDuration
        // of 0 gives -1.
        long runUploadThroughputKbps = result.bufferDuration == 0 ? -1 : Math.round((float) (result.bufferBytes * 8) / result.bufferDuration);
        long measuredRateKbps = result.getSpeed();
        long samplingPeriod = result.samplingPeriod;

        // The arguments are positional, and many neighbours share a type (long or String), so a
        // swap still compiles. Keep this order in step with UploadResult's constructor.
        return new UploadResult(measurementId,
                jobId,
                taskName,
                jobType,
                testUuid,
                timestamp,
                photoCapturedTimestamp,
                throughputKbps,
                rateKbps,
                durationMillis,
                passedBytes,
                serverLatencies,
                networkLatencies,
                ip, server, port, provider, connectionType,
                clientLatencies,
                trafficTypeId,
                runUploadThroughputKbps,
                measuredRateKbps,
                samplingPeriod);
    }

    /**
     * Maps each stored traffic event through resultItemMapper. collectionSizeOrDefault presizes
     * the list to the collection's size, or to 10 for other iterables. No stored events gives an
     * empty list.
     */
    public final List<ThroughputResult.LatencyResultItem> buildResultItems() {
        Iterable<LatencyResult> stateEvents = this.jobDataRepository.getTrafficEvents(jobId);
        List<ThroughputResult.LatencyResultItem> resultItems;
        if (stateEvents != null) {
            resultItems = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(stateEvents, 10));
            for (LatencyResult item : stateEvents) {
                ThroughputResult.LatencyResultItem resultItem = this.resultItemMapper.map(item);
                resultItems.add(resultItem);
            }
        } else {
            resultItems = CollectionsKt.emptyList();
        }
        return resultItems;
    }

    /**
     * The cast to T is unchecked and erased, so the original checked exception is thrown
     * unchanged. The RuntimeException return type only lets callers write throw; the method never
     * returns normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
