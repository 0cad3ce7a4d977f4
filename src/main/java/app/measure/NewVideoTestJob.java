/*
 * Runs one video playback measurement as a job and turns its outcome into either a job result or a
 * job error. runJob picks a config item and a resource, then starts playback in the app's player
 * or in a headless player that runs on a shared handler thread. It then blocks on a one-shot
 * latch. The VideoTestResultProcessor callbacks, which reach this job because it registers as the
 * processor's listener, store the latest data, set the success flag and open the latch, and runJob
 * reads that state once afterwards. stopJob marks the run failed and stops or releases the player
 * chosen by the same rule.
 */
package app.measure;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import app.measure.domain.schedule.job.JobType;

import com.raltatia.sdk.data.video.ExoPlayerVideoPlayerSource;
import com.raltatia.sdk.domain.video.VideoRoutine;

import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;

/**
 * Video test job. Plays the video in the app player when one is available, otherwise in a headless player.
 */
public final class NewVideoTestJob extends BaseJob implements VideoTestResultProcessor.Listener {

    /**
     * Collaborators are fixed at construction. headlessVideoPlayer outlives the job: it keeps the
     * handler thread and the current player between runs, and stopJob reads the player from it.
     */
    public final VideoResourceFetcher videoResourceFetcher;
    public final JobDataStore sharedJobDataRepository;
    public final VideoTestResultProcessor videoTestResultProcessor;
    public final HeadlessVideoPlayer headlessVideoPlayer;
    public final Logger crashReporter;

    /**
     * This is counted down by whichever of onTestComplete, onTestInterrupted or onTestError runs
     * first. Later countdowns have no effect.
     */
    public final CountDownLatch resultLatch = new CountDownLatch(1);
    /**
     * Overwritten by every result callback; runJob reads it once, after the wait ends.
     */
    public VideoTestData latestResult = null;
    /**
     * Passed as the error label to onJobError. Nothing in this class assigns it, so from here it
     * stays "unknown".
     */
    public String resultLabel = "unknown";
    /**
     * Only onTestComplete sets this true. A result is reported only when this is true and
     * latestResult is non-null.
     */
    public final AtomicBoolean succeeded = new AtomicBoolean(false);
    /**
     * Computed once per instance from the enum constant's name. getJobType, onJobResult and
     * onJobError all report this same string.
     */
    public final String jobType = JobType.NEW_VIDEO.name();

    public NewVideoTestJob(
            VideoResourceFetcher videoResourceFetcher,
            JobDataStore sharedJobDataRepository,
            VideoTestResultProcessor videoTestResultProcessor,
            HeadlessVideoPlayer headlessVideoPlayer,
            Logger crashReporter,
            JobIdFactory jobIdFactory
    ) {
        super(jobIdFactory);
        this.videoResourceFetcher = videoResourceFetcher;
        this.sharedJobDataRepository = sharedJobDataRepository;
        this.videoTestResultProcessor = videoTestResultProcessor;
        this.headlessVideoPlayer = headlessVideoPlayer;
        this.crashReporter = crashReporter;
    }

    @Override
    public String getJobType() {
        return jobType;
    }

    @Override
    public void runJob(long id, String taskName, String dataEndpoint, boolean inputData) {
        // Base setup runs first. The code below reads inherited state such as isManualExecution,
        // jobId, dataEndpoint and jobEventListener.
        super.runJob(id, taskName, dataEndpoint, inputData);

        // Registered before playback starts so that callbacks fired during playback reach this
        // job.
        videoTestResultProcessor.listener = this;

        // Get the video config
        final VideoConfig videoConfig = getConfig().settings.videoConfig;

        // Pick a config item, seeded with the job id
        final int testProbability = new Random(id).nextInt(100) + 1;
        // testProbability is in 1..100 inclusive: nextInt(100) yields 0 to 99 and the +1 shifts
        // it, so a draw of 0 gives 1 and a draw of 99 gives 100. Because Random is seeded with id,
        // running the same job id again picks the same item.
        final VideoConfigItem videoConfigItem = videoResourceFetcher.getConfigItem(testProbability, videoConfig);

        // Get which routine and what resource to use
        final VideoRoutine routine = videoResourceFetcher.getRoutine(videoConfigItem);
        // Branching on the ordinal ties behaviour to the declaration order of VideoRoutine.
        // Ordinal 0 resolves its URL, ordinal 3 uses the config URL, and any other value logs a
        // warning and falls back to the config URL.
        final int ordinal = routine.ordinal();
        final String url;
        if (ordinal == 0) {
            url = videoResourceFetcher.urlResolver.resolveUrl(videoConfigItem);
        } else if (ordinal == 3) {
            url = videoConfigItem.url;
        } else {
            videoResourceFetcher.crashReporter.logWarning("Try to get unknown video routine resource - " + videoConfigItem);
            url = videoConfigItem.url;
        }
        // The same timeoutMs goes into the resource and also sizes the latch wait below, so both
        // bounds move together.
        final VideoResource videoResource = new VideoResource(url, videoConfig.timeoutMs, routine);

        final ServiceLocator serviceLocator = DefaultServiceLocator.INSTANCE;
        final AppVideoPlayer currentAppPlayer = serviceLocator.getAppVideoPlayerProvider().getPlayer();
        // The app player is used only for manual runs with a player present, so scheduled runs
        // always play headless. stopJob makes the same test and must stay in step with this one.
        final boolean shouldPlayInApp = isManualExecution
                && currentAppPlayer != null;

        // Set up the test result listener
        if (shouldPlayInApp) {
            // Looked up again instead of reusing currentAppPlayer, so the null checks below guard
            // this second lookup.
            final AppVideoPlayer appPlayer = serviceLocator.getAppVideoPlayerProvider().getPlayer();
            if (appPlayer != null) {
                // Attaching the processor before play means results from this playback reach the
                // processor, which forwards them to this job as its listener.
                appPlayer.setResultProcessor(videoTestResultProcessor);
            }

            if (appPlayer != null) {
                appPlayer.play(videoResource);
            }
        } else {
            // myLooper returns the calling thread's looper, or null when the thread has none.
            Looper looper = Looper.myLooper();

            // Looper.prepare throws if the thread already has a looper, hence the check first.
            if (looper == null) {
                Looper.prepare();
                looper = Looper.myLooper();
            }

            // On this path runJob returns without waiting or calling onJobFinished. onTestError
            // still reports the error and opens the latch.
            if (looper == null) {
                String preparedLooperErrorMessage = "[" + taskName + ":" + id + "] Prepared looper is null";
                crashReporter.logWarning(preparedLooperErrorMessage);
                onTestError(id, taskName);
                return;
            }

            // The player runs on its own handler thread, created on first use
            HandlerThread handlerThread = headlessVideoPlayer.handlerThread;
            // The thread is created once and kept on headlessVideoPlayer, so later runs reuse it.
            if (handlerThread == null) {
                handlerThread = new HandlerThread("headless-player-thread");
                handlerThread.start();
                headlessVideoPlayer.handlerThread = handlerThread;
            }
            final VideoPlayerSourceFactory playerSourceFactory = headlessVideoPlayer.playerSourceFactory;
            // getLooper blocks until the started thread has prepared its looper, so the Handler is
            // never built on a null looper.
            final Looper playerLooper = handlerThread.getLooper();
            // A new source is built for every run, but its Handler is bound to the looper of the
            // shared player thread.
            final ExoPlayerVideoPlayerSource source = new ExoPlayerVideoPlayerSource(
                    playerSourceFactory.context,
                    playerSourceFactory.dateTimeRepository,
                    playerSourceFactory.videoSettingsRepository,
                    new Handler(playerLooper),
                    playerSourceFactory.dataSourceFactory,
                    playerSourceFactory.executor
            );
            source.listener = headlessVideoPlayer;
            source.videoResource = videoResource;
            // Resetting the recorder first keeps events from an earlier run out of this one.
            // testStartTime is taken before initialisation begins.
            source.eventRecorder.reset();
            VideoPlayerSource.logEvent(source, "NEW VIDEO TEST START", null, 2, null);
            // elapsedRealtime is monotonic and keeps counting during sleep, so changes to the wall
            // clock do not shift durations measured from testStartTime.
            source.testStartTime = SystemClock.elapsedRealtime();
            VideoPlayerSource.logEvent(source, "START_INITIALISATION", null, 2, null);
            // The source is published only after initialise returns. Until then, stopJob sees
            // whatever headlessVideoPlayer.videoPlayer held before.
            source.initialise(videoResource);
            VideoPlayerSource.logEvent(source, "END_INITIALISATION", null, 2, null);
            // Published so stopJob can find this player and release it.
            headlessVideoPlayer.videoPlayer = source;
            source.listener = headlessVideoPlayer;

            final VideoPlayerSource videoPlayer = headlessVideoPlayer.videoPlayer;
            if (videoPlayer != null) {
                // start is called on the value in the shared field, the same value that stopJob
                // later releases.
                videoPlayer.start();
            }
        }

        // Wait until the result listener counts down the latch
        try {
            // Latch timeout is 1.5x the video timeout, so the job still completes if a video doesn't finish
            resultLatch.await((long) (videoConfig.timeoutMs * 1.5), TimeUnit.MILLISECONDS);
        } catch (InterruptedException exception) {
            // The exception propagates unchanged, so onJobFinished, the listener cleanup and the
            // result reporting below are all skipped.
            throw rethrow(exception);
        }
        // The boolean returned by await is ignored, so a timeout and a countdown continue the same
        // way. With timeoutMs 20000 the wait lasts at most 30000 ms. The long cast truncates, so
        // 1001 gives 1501.5 and then 1501.
        super.onJobFinished(id, taskName);

        // Emit video result
        videoTestResultProcessor.listener = null;
        // Clearing the listener and detaching the app player's processor stop later callbacks from
        // reaching this finished job.
        final AppVideoPlayer appPlayer = serviceLocator.getAppVideoPlayerProvider().getPlayer();
        if (appPlayer != null) {
            appPlayer.setResultProcessor(null);
        }

        // A local copy keeps the null check and the reads below on the same object, even if a
        // callback replaces the field.
        final VideoTestData latestResult = this.latestResult;
        if (latestResult != null && succeeded.get()) {
            // The host and URL are stored under jobId whether or not a jobEventListener is
            // present.
            sharedJobDataRepository.putHost(jobId, latestResult.host);
            sharedJobDataRepository.putUrl(jobId, latestResult.url);

            if (jobEventListener != null) {
                // Only initialisation, first-frame, playing and buffering times, events, platform,
                // host and URL come from the test. The rest are filled with -1, "" or "-".
                jobEventListener.onJobResult(jobType, new VideoResult.Entry(
                        getTaskId(),
                        jobId,
                        getTaskName(),
                        JobType.NEW_VIDEO.name(),
                        this.dataEndpoint,

                        latestResult.initialisationTime,
                        latestResult.timeToFirstFrame,
                        latestResult.playingTime,
                        -1L,
                        -1L,
                        -1L,
                        -1L,

                        latestResult.events,
                        "",
                        latestResult.platform.getValue(),
                        "",
                        "",
                        -1L,
                        false,
                        "",
                        false,
                        latestResult.host,
                        latestResult.url,
                        latestResult.bufferingTime,

                        -1L,
                        "-",
                        -1,
                        -1,

                        "",
                        -1,
                        -1,

                        -1.0,
                        -1.0,
                        -1.0,

                        -1,
                        -1,
                        -1,

                        "",
                        -1,

                        -1L
                ));
            }
        } else {
            // A failed run and a missing result both end here. The latch is already open, so its
            // countdown in onTestError has no effect.
            onTestError(jobId, getTaskName());
        }
    }

    @Override
    public void stopJob(long id, String taskName) {
        super.stopJob(id, taskName);
        // A run stopped here counts as failed, so a waiting runJob takes the error path.
        succeeded.set(false);

        final ServiceLocator serviceLocator = DefaultServiceLocator.INSTANCE;
        final AppVideoPlayer currentAppPlayer = serviceLocator.getAppVideoPlayerProvider().getPlayer();
        // Evaluated afresh at stop time, so the branch follows whichever app player is present
        // now.
        final boolean shouldStopPlayerInApp = isManualExecution
                && currentAppPlayer != null;

        if (shouldStopPlayerInApp) {
            final AppVideoPlayer appPlayer = serviceLocator.getAppVideoPlayerProvider().getPlayer();
            if (appPlayer != null) {
                appPlayer.stop();
            }
        } else {
            final VideoPlayerSource videoPlayer = headlessVideoPlayer.videoPlayer;
            if (videoPlayer != null) {
                VideoPlayerSource.logEvent(videoPlayer, "INTENTIONAL_INTERRUPT", null, 2, null);
                // The listener hears onStopped before the player is released.
                final VideoPlayerListener playerListener = videoPlayer.listener;
                if (playerListener != null) {
                    playerListener.onStopped();
                }
                // headlessVideoPlayer.videoPlayer is not cleared, so it still refers to this
                // released source until a later runJob publishes a new one.
                videoPlayer.release();
            }
        }
    }

    @Override
    public void onTestComplete(@NotNull final VideoTestData videoTestResult) {
        // The flag and result are set before the countdown, so runJob sees both once its wait
        // returns.
        succeeded.set(true);
        latestResult = videoTestResult;
        resultLatch.countDown();
    }

    @Override
    public void onNewResultData(@NotNull VideoTestData videoTestData) {
        // Stores partial data only; the latch and success flag are left alone.
        latestResult = videoTestData;
    }

    @Override
    public void onTestInterrupted(VideoTestData videoTestData) {
        // An interrupt keeps the partial data but clears success, so runJob reports through
        // onTestError instead of onJobResult.
        succeeded.set(false);
        latestResult = videoTestData;
        resultLatch.countDown();
    }

    @Override
    public void onTestError(long id, String taskName) {
        // Reports the error with resultLabel to the listener, then to the base class, and opens
        // the latch last.
        succeeded.set(false);

        if (jobEventListener != null) {
            // Only jobType and resultLabel are sent here. The id and taskName go to the base class
            // instead.
            jobEventListener.onJobError(jobType, resultLabel);
        }

        super.onTestError(id, taskName);

        resultLatch.countDown();
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so no throws clause is needed. The
        // erased cast throws the original exception unchanged. The return type lets callers write
        // "throw rethrow(e)".
        throw (T) thrown;
    }
}
