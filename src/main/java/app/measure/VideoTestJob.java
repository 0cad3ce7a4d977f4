/*
 * Runs one video playback measurement and blocks until it ends. start draws a configuration item
 * by weighted chance and builds a headless or ExoPlayer test. For YouTube or Facebook, it fetches
 * the stream page over HTTPS to resolve a playable URL; otherwise the resource is used directly.
 * It then starts timers, monitors and collectors, and waits on a one-shot latch. The anonymous
 * test listener stores either an error message or a result and releases the latch. sendResult then
 * turns the result into a job result and records host and IP, or reports an error.
 */
package app.measure;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.URLUtil;

import app.measure.core.schedule.job.JobType;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.raltatia.sdk.common.measurements.videotest.CustomEvent;
import com.raltatia.sdk.common.measurements.videotest.VideoMeasurementResult;
import com.raltatia.sdk.common.measurements.videotest.resource.FacebookResourceGetter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.HttpsURLConnection;

import kotlin.jvm.internal.Intrinsics;

/**
 * Runs one video playback measurement. start() blocks the calling thread until the test reports an
 * error, the test finishes, or stop() is called, and then reports the outcome unless stop() did.
 */
public final class VideoTestJob extends BaseJob implements VideoTest.PlayerListener {
    /**
     * Released by the first of onVideoError, onVideoTestFinished or stop; later countDown calls on
     * a released latch have no effect.
     */
    public final CountDownLatch latch = new CountDownLatch(1);
    /**
     * Set by stop(), which reports itself, so that start() does not report a second time.
     */
    private volatile boolean stopped;
    /**
     * Null until start builds it, which is why stop, sendResult and the progress callback all
     * check it for null.
     */
    public VideoTestSession session;
    /**
     * Reported by sendResult when no result exists, for example when stop runs before the test
     * finishes and no error message was received.
     */
    public String errorMessage = "unknown";
    /**
     * Null until onVideoTestFinished fills it; sendResult uses this null to choose between the
     * error path and the result path.
     */
    public VideoMeasurementResult result;
    public final VideoTestFactory testFactory;
    public final VideoMeasurementResultMapper videoMeasurementResultMapper;
    public final DateTimeRepository dateTimeRepository;
    /**
     * Receives the host and IP of a successful run under this job's task id.
     */
    public final JobDataStore sharedJobDataRepository;
    /**
     * Only the error, finish and position callbacks act; the others are deliberately empty.
     */
    public final VideoTestListener videoTestListener = new VideoTestListener() {
        @Override
        public void onCustomEvent(CustomEvent customEvent) {
        }

        @Override
        public void onPlaybackStarted() {
        }

        @Override
        public void onBufferingStarted() {
        }

        @Override
        public void onPlaybackEnded() {
        }

        @Override
        public void onVideoError(String error) {
            Intrinsics.checkNotNullParameter(error, "error");
            VideoTestJob job = VideoTestJob.this;
            // The message is written before the latch is released; countDown happens-before await
            // returns, so start and sendResult read this message.
            job.errorMessage = error;
            job.latch.countDown();
        }

        @Override
        public void onVideoTestStarted(String url) {
        }

        // Copies every measured field into a new result object; only the playback stats block is
        // optional.
        @Override
        public void onVideoTestFinished(VideoMeasurementInfo videoMeasurementInfo) {
            Intrinsics.checkNotNullParameter(videoMeasurementInfo, "videoMeasurementInfo");
            VideoTestJob job = VideoTestJob.this;
            VideoMeasurementResult result = new VideoMeasurementResult();
            result.videoLength = videoMeasurementInfo.videoLength;
            result.initialisationTime = videoMeasurementInfo.initialisationTime;
            result.timeToFirstFrame = videoMeasurementInfo.timeToFirstFrame;
            result.events = videoMeasurementInfo.events;
            result.trafficEvents = videoMeasurementInfo.trafficEvents;
            result.bufferingUpdatesEvents = videoMeasurementInfo.bufferingUpdatesEvents;
            result.completed = videoMeasurementInfo.completed;
            result.bufferingCount = videoMeasurementInfo.bufferingCount;
            result.bufferingTime = videoMeasurementInfo.bufferingTime;
            result.playingTime = videoMeasurementInfo.playingTime;
            result.seekingTime = videoMeasurementInfo.seekingTime;
            result.platform = videoMeasurementInfo.platform;
            result.resource = videoMeasurementInfo.resource;
            result.networkInterface = videoMeasurementInfo.networkInterface;
            result.ip = videoMeasurementInfo.ip;
            result.host = videoMeasurementInfo.host;
            result.downloadedBytes = videoMeasurementInfo.downloadedBytes;
            result.uploadedBytes = videoMeasurementInfo.uploadedBytes;
            result.mime = videoMeasurementInfo.mime;
            result.height = videoMeasurementInfo.height;
            result.width = videoMeasurementInfo.width;
            result.codec = videoMeasurementInfo.codec;
            result.bitrate = videoMeasurementInfo.bitrate;
            result.frameRate = videoMeasurementInfo.frameRate;
            PlaybackStats playbackStats = videoMeasurementInfo.playbackStats;
            // Without playback stats, the six stats fields keep the result object's initial
            // values.
            if (playbackStats != null) {
                result.initialBufferingDuration = playbackStats.initialBufferingDuration;
                result.bufferRatio = playbackStats.bufferRatio;
                result.stallingDuration = playbackStats.stallingDuration;
                result.droppedFrames = playbackStats.droppedFrames;
                result.stallCount = playbackStats.stallCount;
                result.qualitySwitchCount = playbackStats.qualitySwitchCount;
            }
            result.resolutionChangeCount = videoMeasurementInfo.resolutionChangeCount;
            result.elapsedTime = videoMeasurementInfo.elapsedTime;
            result.stalled = videoMeasurementInfo.stalled;
            result.requestedQuality = videoMeasurementInfo.requestedQuality;
            // The result is published before countDown, for the same reason as in onVideoError.
            job.result = result;
            VideoTestJob.this.latch.countDown();
        }

        @Override
        public void onVideoCurrentPositionUpdate(long position) {
            VideoTestJob job = VideoTestJob.this;
            // Updates arriving while the job is not running are dropped, so no progress follows a
            // finished or stopped job.
            if (!job.running) {
                return;
            }
            JobListener jobListener = job.listener;
            if (jobListener != null) {
                String jobName = job.jobName;
                long jobId = job.getJobId();
                long taskId = job.taskId;
                String taskName = job.getTaskName();
                String dataEndpoint = job.dataEndpoint;
                long currentTimeMillis = System.currentTimeMillis();
                String jobType = JobType.VIDEO.name();
                VideoTestSession session = job.session;
                // Progress sent before a session exists reports a test length of 0.
                long testLength = session != null ? session.testLength : 0L;
                jobListener.onJobProgress(jobName, new JobResult.VideoProgress(jobId, taskId, taskName, jobType, dataEndpoint, currentTimeMillis, position, testLength));
            }
        }

        @Override
        public void onPlayerCreated() {
        }

        @Override
        public void onBufferingEnded() {
        }

        @Override
        public void onSeekStarted() {
        }
    };
    /**
     * Used both as getName's value and as the key passed to every listener callback.
     */
    public final String jobName = JobType.VIDEO.name();

    public VideoTestJob(VideoTestFactory testFactory, VideoMeasurementResultMapper videoMeasurementResultMapper, DateTimeRepository dateTimeRepository, JobDataStore sharedJobDataRepository, JobIdFactory jobIdFactory) {
        super(jobIdFactory);
        Intrinsics.checkNotNullParameter(testFactory, "testFactory");
        Intrinsics.checkNotNullParameter(videoMeasurementResultMapper, "videoMeasurementResultMapper");
        Intrinsics.checkNotNullParameter(dateTimeRepository, "dateTimeRepository");
        Intrinsics.checkNotNullParameter(sharedJobDataRepository, "sharedJobDataRepository");
        Intrinsics.checkNotNullParameter(jobIdFactory, "jobIdFactory");
        this.testFactory = testFactory;
        this.videoMeasurementResultMapper = videoMeasurementResultMapper;
        this.dateTimeRepository = dateTimeRepository;
        this.sharedJobDataRepository = sharedJobDataRepository;
    }

    @Override
    public void onPlayerReady(SimpleExoPlayer player) {
        Intrinsics.checkNotNullParameter(player, "player");
        VideoTestSession session = this.session;
        VideoTest test = session != null ? session.test : null;
        ExoPlayerVideoTest exoPlayerVideoTest = (ExoPlayerVideoTest) (test instanceof ExoPlayerVideoTest ? test : null);
    }

    @Override
    public String getName() {
        return jobName;
    }

    /**
     * Runs synchronously on the caller's thread: it sets up and starts the test, blocks until the
     * latch opens, then finishes and reports unless stop already did.
     */
    @Override
    public void start(long taskId, String taskName, String dataEndpoint, boolean isManualExecution) {
        Intrinsics.checkNotNullParameter(taskName, "taskName");
        Intrinsics.checkNotNullParameter(dataEndpoint, "dataEndpoint");
        super.start(taskId, taskName, dataEndpoint, isManualExecution);
        VideoConfig videoConfig = getConfig().measurementConfig.videoConfig;
        VideoTestFactory testFactory = this.testFactory;
        BackgroundConfig backgroundConfig = getConfig().measurementConfig.backgroundConfig;
        Intrinsics.checkNotNullParameter(videoConfig, "videoConfig");
        Intrinsics.checkNotNullParameter(backgroundConfig, "backgroundConfig");
        // Both variants receive a fresh data collector created with the background collection
        // interval and delay; only the headless flag chooses the class.
        VideoTest test = videoConfig.headless ? new HeadlessVideoTest(testFactory.context, testFactory.dataCollectorFactory.create(testFactory.telephonyProvider, backgroundConfig.dataCollectionInterval, backgroundConfig.dataCollectionDelay), testFactory.networkStateRepository, null) : new ExoPlayerVideoTest(testFactory.context, testFactory.dataCollectorFactory.create(testFactory.telephonyProvider, backgroundConfig.dataCollectionInterval, backgroundConfig.dataCollectionDelay), testFactory.networkStateRepository, null);
        List<VideoConfigItem> items = videoConfig.items;
        // Draws a value from 1 to 100 inclusive.
        int randomValue = new Random().nextInt(100) + 1;
        // Weighted random pick: each item covers a range of its probability in 1..100
        int selectedIndex = -1;
        int cumulativeProbability = 0;
        for (int index = 0; index < items.size(); index++) {
            int probability = items.get(index).probability;
            // Example: probabilities 20, 50, 30 and a draw of 65. Item 0 covers 1..20 and does not
            // match, so the running total becomes 20. Item 1 covers 21..70, so index 1 is chosen.
            if (randomValue > cumulativeProbability && randomValue <= probability + cumulativeProbability) {
                selectedIndex = index;
                break;
            }
            cumulativeProbability += probability;
        }
        VideoConfigItem item = items.get(selectedIndex);
        long testLength = videoConfig.testLength;
        // Per-item values come from the chosen item; length and all timeouts come from the shared
        // video config.
        VideoTestConfig config = new VideoTestConfig(item.probability, item.quality, item.resource, item.platform, testLength, videoConfig.globalTimeout, videoConfig.initialisationTimeout, videoConfig.bufferingTimeout, videoConfig.seekingTimeout);
        String platform = testFactory.getPlatform(item);
        int hashCode = platform.hashCode();
        String urlFormat = null;
        // The hash comparison only narrows the choice; the equals call decides. Any platform other
        // than the two names leaves urlFormat null.
        if (hashCode != -273762557) {
            if (hashCode == 1279756998 && platform.equals("FACEBOOK")) {
                urlFormat = "https://www.facebook.com/facebook/videos/%s";
            }
        } else if (platform.equals("YOUTUBE")) {
            urlFormat = "https://www.youtube.com/get_video_info?video_id=%s";
        }
        VideoResourceGetterFactory resourceGetterFactory = testFactory.resourceGetterFactory;
        String quality = config.quality;
        VideoResourceGetter resourceGetter;
        // Each getter is built with the requested quality. Other platforms get no getter, so the
        // resource string itself becomes the video URL later.
        if (!platform.equals("YOUTUBE")) {
            if (!platform.equals("FACEBOOK")) {
                resourceGetter = null;
            } else {
                resourceGetter = new FacebookResourceGetter(resourceGetterFactory.networkStateRepository, resourceGetterFactory.httpClient, quality);
            }
        } else {
            resourceGetter = new YouTubeResourceGetter(resourceGetterFactory.networkStateRepository, resourceGetterFactory.httpClient, quality, new YouTubeStreamParser());
        }
        test.testLength = config.testLength;
        test.config = config;
        // Order matters to the test: minimum buffer, maximum buffer, buffer for playback, and
        // buffer for playback after rebuffer, all in milliseconds as named in the config.
        test.bufferSettings = new int[]{videoConfig.minBufferMs, videoConfig.maxBufferMs, videoConfig.bufferForPlaybackMs, videoConfig.bufferForPlaybackAfterRebufferMs};
        test.platform = platform;
        test.playerApi = "EXO-PLAYER-API";
        String resource = config.resource;
        Intrinsics.checkNotNullExpressionValue(resource, "videoTestConfig.resource");
        this.session = new VideoTestSession(test, platform, resource, urlFormat, resourceGetter, testLength);
        VideoTestSession session = this.session;
        VideoTest sessionTest = session.test;
        // Only the ExoPlayer variant gets this job as player listener; a headless test never calls
        // onPlayerReady.
        ExoPlayerVideoTest exoPlayerVideoTest = (ExoPlayerVideoTest) (sessionTest instanceof ExoPlayerVideoTest ? sessionTest : null);
        if (exoPlayerVideoTest != null) {
            exoPlayerVideoTest.playerListener = this;
        }
        VideoResourceGetter sessionResourceGetter = session.resourceGetter;
        String sessionUrlFormat = session.urlFormat;
        VideoResource videoResource;
        // A page fetch happens only when both a getter and a URL format exist; otherwise the
        // resource is wrapped as is.
        if (sessionResourceGetter != null && sessionUrlFormat != null) {
            String sessionResource = session.resource;
            String response;
            // An empty resource or no connection skips the request and hands an empty string to
            // parseResponse.
            if (!TextUtils.isEmpty(sessionResource) && sessionResourceGetter.networkStateRepository.isConnected()) {
                // The resource fills the single %s in the format, for example a video id appended
                // to the platform path.
                String requestUrl = String.format(sessionUrlFormat, sessionResource);
                HashMap<String, String> headers = new HashMap<>();
                // A fixed desktop browser User-Agent is sent with the request.
                headers.put("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/39.0.2171.71 Safari/537.36 Edge/12.0");
                HttpsClient httpClient = sessionResourceGetter.httpClient;
                // Cancel a request that is still running on this client
                if (httpClient.connection != null) {
                    httpClient.cancelled.set(true);
                    httpClient.connection.disconnect();
                    httpClient.connection = null;
                }
                // The flag is cleared after any cancellation above, so the new request is not
                // ended by an earlier cancel.
                httpClient.cancelled.set(false);
                response = null;
                // A URL that URLUtil rejects sends no request and leaves the response null.
                if (URLUtil.isValidUrl(requestUrl)) {
                    try {
                        httpClient.connection = (HttpsURLConnection) new URL(requestUrl).openConnection();
                        // Connect and read each time out after one second; a timeout surfaces as
                        // an IOException and yields a null response.
                        httpClient.connection.setConnectTimeout(1000);
                        httpClient.connection.setReadTimeout(1000);
                        httpClient.connection.setRequestMethod("GET");
                        for (String header : headers.keySet()) {
                            httpClient.connection.addRequestProperty(header, headers.get(header));
                        }
                        httpClient.connection.connect();
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        byte[] buffer = new byte[2048];
                        InputStream inputStream = httpClient.connection.getInputStream();
                        // The cancelled flag is checked after each read returns, so a cancel from
                        // another thread ends the loop at the next chunk boundary. Bytes already
                        // read are still kept as the response.
                        while (true) {
                            int read = inputStream.read(buffer);
                            if (read > 0) {
                                stream.write(buffer, 0, read);
                            }
                            if (read == -1 || httpClient.cancelled.get()) {
                                break;
                            }
                        }
                        // Decoded with the platform default charset.
                        response = new String(stream.toByteArray());
                    } catch (IOException | RuntimeException e) {
                        response = null;
                    } finally {
                        // The connection is disconnected but remains in the field, so the next
                        // request on this client passes through the cancel branch before opening
                        // its own.
                        HttpsURLConnection connection = httpClient.connection;
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }
            } else {
                response = "";
            }
            videoResource = sessionResourceGetter.parseResponse(response);
        } else {
            videoResource = new VideoResource(session.resource);
        }
        // The listener is attached before the validity and connection checks, so errors raised
        // through onTestError can reach this job.
        sessionTest.listener = this.videoTestListener;
        // Clears the test's stopped flag before anything runs.
        sessionTest.stopped.set(false);
        // An invalid resolved resource reports EMPTY_URL; a valid one without connectivity reports
        // NO_CONNECTION. In both cases, nothing else is started.
        if (!videoResource.isValid()) {
            sessionTest.onTestError("EMPTY_URL");
        } else if (!sessionTest.networkStateRepository.isConnected()) {
            sessionTest.onTestError("NO_CONNECTION");
        } else {
            String url = videoResource.url;
            sessionTest.url = url;
            // Uses uptimeMillis, a monotonic clock since boot, so set-up timing ignores wall-clock
            // changes.
            sessionTest.setUpTime = SystemClock.uptimeMillis();
            VideoTestListener testListener = sessionTest.listener;
            if (testListener != null) {
                testListener.onVideoTestStarted(url);
            }
            Thread thread = sessionTest.progressUpdaterThread;
            // A progress thread is created only when none exists or the existing one was
            // interrupted; priority 10 equals Thread.MAX_PRIORITY.
            if (thread == null || thread.isInterrupted()) {
                sessionTest.progressUpdaterThread = new Thread(sessionTest.progressUpdater);
                Thread progressThread = sessionTest.progressUpdaterThread;
                progressThread.setPriority(10);
                progressThread.setName("PROGRESS-UPDATER-THREAD");
                progressThread.start();
            }
            // Host detection for the URL runs on the shared AsyncTask thread pool in parallel with
            // set-up.
            new HostDetectionTask(new HostDetectionCallback(sessionTest)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
            sessionTest.addEvent("START_INITIALISATION", null);
            // The initialisation start time is taken after the START_INITIALISATION event and just
            // before the player is prepared.
            sessionTest.initialisationStartTime = SystemClock.uptimeMillis();
            sessionTest.preparePlayer();
            // The global timeout is armed only when positive; the three phase timeouts below are
            // always started.
            long globalTimeout = sessionTest.config.globalTimeout;
            if (globalTimeout > 0) {
                sessionTest.globalTimeout = globalTimeout;
                new Handler(sessionTest.handlerThread.getLooper()).post(new GlobalTimeoutStartRunnable(sessionTest));
                sessionTest.startTimer("GLOBAL_TIMEOUT", (int) globalTimeout);
            }
            sessionTest.initialisationTimeout = sessionTest.config.initialisationTimeout;
            // Each timeout is a long cast to int milliseconds, so a value above Integer.MAX_VALUE
            // wraps.
            sessionTest.startTimer("INITIALISATION_TIMEOUT", (int) sessionTest.initialisationTimeout);
            sessionTest.bufferingTimeout = sessionTest.config.bufferingTimeout;
            sessionTest.startTimer("BUFFERING_TIMEOUT", (int) sessionTest.bufferingTimeout);
            sessionTest.seekingTimeout = sessionTest.config.seekingTimeout;
            sessionTest.startTimer("SEEKING_TIMEOUT", (int) sessionTest.seekingTimeout);
            // Player start is posted to the test's handler thread instead of running here.
            new Handler(sessionTest.handlerThread.getLooper()).post(new PlayerStartRunnable(sessionTest));
            ConnectivityChangeListener connectivityChangeListener = new ConnectivityChangeListener(sessionTest, sessionTest.eventRecorder);
            // The connectivity monitor and data collector report into the same event recorder
            // through their own listener adapters.
            sessionTest.connectivityMonitor = new ConnectivityMonitor(sessionTest.networkStateRepository, connectivityChangeListener);
            sessionTest.connectivityMonitor.start();
            DataCollectorListener dataCollectorListener = new DataCollectorListener(sessionTest, sessionTest.eventRecorder);
            NetworkDataCollector dataCollector = sessionTest.dataCollector;
            dataCollector.listener = dataCollectorListener;
            dataCollector.start(sessionTest.dataCollectionParams);
            TrafficStatsMonitor trafficStatsMonitor = new TrafficStatsMonitor(new TrafficStatsReader(), new TrafficStatsListener(sessionTest), 30L);
            sessionTest.trafficStatsMonitor = trafficStatsMonitor;
            Thread trafficThread = trafficStatsMonitor.thread;
            // Same reuse rule as the progress thread: a new traffic stats thread is started only
            // if none runs or it was interrupted.
            if (trafficThread == null || trafficThread.isInterrupted()) {
                trafficStatsMonitor.thread = new Thread(new TrafficStatsRunnable(trafficStatsMonitor));
                trafficStatsMonitor.thread.setName("TRAFFIC-STATS-THREAD");
                trafficStatsMonitor.thread.start();
            }
            // Starts playback of the resolved resource; the outcome arrives later through the test
            // listener.
            sessionTest.startTest(videoResource);
        }
        try {
            // Blocks the calling thread until an error, a finish or stop releases the latch.
            this.latch.await();
        } catch (InterruptedException e) {
            // Rethrows the InterruptedException unchanged without declaring or wrapping it.
            throw rethrow(e);
        }
        // stop has already sent its result and called super.stop, so finishing here would report
        // twice.
        if (stopped) {
            return;
        }
        Intrinsics.checkNotNullParameter(taskName, "taskName");
        // The job is finished first, then the result or error is sent.
        super.finish(taskId, taskName);
        sendResult();
    }

    /**
     * Can run on another thread while start is blocked: it stops the test, reports whatever is
     * available, then releases start.
     */
    @Override
    public void stop(long taskId, String taskName) {
        Intrinsics.checkNotNullParameter(taskName, "taskName");
        VideoTestSession session = this.session;
        if (session != null) {
            VideoTest test = session.test;
            if (test != null) {
                test.stop();
            }
        }
        // If the test has not finished yet, result is still null, so this reports an error with
        // the current errorMessage.
        sendResult();
        super.stop(taskId, taskName);
        // Set before countDown; the field is volatile, so start sees it once it wakes.
        this.stopped = true;
        this.latch.countDown();
    }

    /**
     * Clears the test's listener before reporting, so later test callbacks no longer reach this
     * job's listener object.
     */
    public final void sendResult() {
        VideoTestSession session = this.session;
        if (session != null) {
            VideoTest test = session.test;
            if (test != null) {
                test.listener = null;
            }
        }
        VideoMeasurementResult result = this.result;
        // Without a result, the job listener gets the stored error message, and then the job is
        // failed.
        if (result == null) {
            long taskId = this.taskId;
            String taskName = getTaskName();
            Intrinsics.checkNotNullParameter(taskName, "taskName");
            JobListener jobListener = this.listener;
            if (jobListener != null) {
                jobListener.onJobError(this.jobName, this.errorMessage);
            }
            super.fail(taskId, taskName);
            return;
        }
        long jobId = getJobId();
        long taskId = this.taskId;
        String taskName = getTaskName();
        String dataEndpoint = this.dataEndpoint;
        long currentTimeMillis = System.currentTimeMillis();
        String jobType = JobType.VIDEO.name();
        long initialisationTime = result.initialisationTime;
        long timeToFirstFrame = result.timeToFirstFrame;
        long bufferingTime = result.bufferingTime;
        long bufferingCount = result.bufferingCount;
        long seekingTime = result.seekingTime;
        long playingTime = result.playingTime;
        String events = result.events;
        Intrinsics.checkNotNullExpressionValue(events, "result.events");
        String trafficEvents = result.trafficEvents;
        Intrinsics.checkNotNullExpressionValue(trafficEvents, "result.trafficEvents");
        String platform = result.platform;
        Intrinsics.checkNotNullExpressionValue(platform, "result.platform");
        String networkInterface = result.networkInterface;
        Intrinsics.checkNotNullExpressionValue(networkInterface, "result.`interface`");
        String resource = result.resource;
        Intrinsics.checkNotNullExpressionValue(resource, "result.resource");
        long videoLength = result.videoLength;
        boolean completed = result.completed;
        String requestedQuality = result.requestedQuality;
        Intrinsics.checkNotNullExpressionValue(requestedQuality, "result.requestedQuality");
        boolean stalled = result.stalled;
        String host = result.host;
        Intrinsics.checkNotNullExpressionValue(host, "result.host");
        String ip = result.ip;
        Intrinsics.checkNotNullExpressionValue(ip, "result.ip");
        long downloadedBytes = result.downloadedBytes;
        long uploadedBytes = result.uploadedBytes;
        String mime = result.mime;
        Intrinsics.checkNotNullExpressionValue(mime, "result.mime");
        int width = result.width;
        int height = result.height;
        String codec = result.codec;
        Intrinsics.checkNotNullExpressionValue(codec, "result.codec");
        int bitrate = result.bitrate;
        int frameRate = result.frameRate;
        // Both durations are scaled by 1000, for example 1.5 becomes 1500.0; the buffer ratio is
        // passed unscaled.
        double initialBufferingDuration = result.initialBufferingDuration * 1000.0d;
        double bufferRatio = result.bufferRatio;
        double stallingDuration = 1000.0d * (double) result.stallingDuration;
        int droppedFrames = result.droppedFrames;
        int stallCount = result.stallCount;
        int qualitySwitchCount = result.qualitySwitchCount;
        String bufferingUpdatesEvents = result.bufferingUpdatesEvents;
        Intrinsics.checkNotNullExpressionValue(bufferingUpdatesEvents, "result.bufferingUpdatesEvents");
        int resolutionChangeCount = result.resolutionChangeCount;
        long elapsedTime = result.elapsedTime;
        JobResult.VideoResult videoResult = new JobResult.VideoResult(jobId, taskId, taskName, jobType, dataEndpoint, currentTimeMillis, initialisationTime, timeToFirstFrame, bufferingTime, bufferingCount, seekingTime, playingTime, events, trafficEvents, platform, networkInterface, resource, videoLength, completed, requestedQuality, stalled, host, ip, downloadedBytes, uploadedBytes, mime, width, height, codec, bitrate, frameRate, initialBufferingDuration, bufferRatio, stallingDuration, droppedFrames, stallCount, qualitySwitchCount, bufferingUpdatesEvents, resolutionChangeCount, elapsedTime);
        // The host and IP are stored under the task id, so other code reading the shared store for
        // the same task can use them.
        this.sharedJobDataRepository.putHost(this.taskId, result.host);
        this.sharedJobDataRepository.putIp(this.taskId, result.ip);
        JobListener jobListener = this.listener;
        if (jobListener != null) {
            jobListener.onJobResult(this.jobName, videoResult);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
