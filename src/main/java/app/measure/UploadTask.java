/*
 * Measures upload throughput over HTTP by writing random byte blocks to a connection's output
 * stream until a phase limit or threshold ends the test. uploadChunks records the bytes it writes
 * and the time since the first write in the upload fields of the shared TransferStats.
 * sampleBandwidth, which samplingRunnable starts once a barrier releases, fills the traffic fields
 * from the OS transmit counter. Either path starts the periodic timer task on its first data and
 * calls updateStats, while drainEvents stops the sampler and monitor and returns the event log.
 */
package app.measure;

import android.os.SystemClock;

import app.measure.speedtest.http.transfer.core.ThroughputTask;
import app.measure.speedtest.http.transfer.core.TransferStats;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Extends ThroughputTask, whose inherited fields, such as stats, timer, listener, stopped, started
 * and random, the methods here read and update.
 */
public class UploadTask extends ThroughputTask {

    /**
     * HTTP upload payload (a StringPayload or a ChunkedPayload).
     */
    public HttpConnector payload;

    /**
     * Serves as the base for elapsedSinceStart; while it stays 0, event times are raw
     * elapsedRealtime values.
     */
    public long startRealtime = 0;

    public SessionStore sessionStore;
    public EventLog eventLog;
    public Sampler sampler;
    public Monitor monitor;

    public final UploadCallback callback;
    public final int lengthMode;
    public final int chunkSize;

    /**
     * Set when uploadChunks returns because the threshold was reached, so that exit can be told
     * apart from one where the limit was hit.
     */
    public AtomicBoolean thresholdReached = new AtomicBoolean(false);

    /**
     * Waits on the barrier, then samples the OS traffic counters.
     */
    public Runnable samplingRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Waits until every party on the barrier arrives, so traffic sampling starts
                // together with the other threads.
                barrier.await();
                sampleBandwidth();
            } catch (InterruptedException | BrokenBarrierException e) {
                eventLog.addError(e, elapsedSinceStart());
                // Restores the interrupt flag that the exception cleared, so code further up the
                // thread still sees it.
                Thread.currentThread().interrupt();
            }
        }
    };

    public UploadTask(
            long durationMillis,
            int intervalMillis,
            ThroughputConfig config,
            SessionStore sessionStore,
            EventLog eventLog,
            Sampler sampler,
            Monitor monitor,
            int lengthMode,
            int chunkSize,
            UploadCallback callback) {
        super(durationMillis, intervalMillis, config);

        this.sessionStore = sessionStore;
        this.eventLog = eventLog;
        this.sampler = sampler;
        this.monitor = monitor;
        this.callback = callback;
        // The same scheduled task is queued at the first chunk or sample, and again with zero
        // delay when the limit is hit.
        this.scheduledTask = createScheduledTask(Phase.UPLOAD);
        this.lengthMode = lengthMode;
        this.chunkSize = chunkSize;
    }

    @Override
    public String drainEvents() {
        // The sampler and the monitor may be absent, so each is stopped only if present. The STOP
        // event is logged after them, and then all events are returned as one string.
        if (sampler != null) {
            sampler.stop();
        }

        if (monitor != null) {
            monitor.stop();
        }

        eventLog.addEvent("STOP", null, elapsedSinceStart());

        final String eventsString = eventLog.getEvents();
        return eventsString;
    }

    public static void logEvent(UploadTask uploadTask, String name, EventData.Entry[] entries) {
        uploadTask.eventLog.addEvent(name, entries, uploadTask.elapsedSinceStart());
    }

    public final long elapsedSinceStart() {
        return SystemClock.elapsedRealtime() - startRealtime;
    }

    public static void markStarted(UploadTask uploadTask) {
        // getAndSet makes only the first call record the start time. Later calls leave
        // startTimeMillis, the base for uploadStartLatency, unchanged.
        boolean alreadyStarted = uploadTask.started.getAndSet(true);
        if (!alreadyStarted) {
            uploadTask.startTimeMillis = SystemClock.elapsedRealtime();
        }
    }

    public static void readResponse(UploadTask uploadTask, HttpConnector httpConnector, HttpURLConnection httpURLConnection) {
        // Only chunked payloads read the response; any other payload returns without touching it.
        if (httpConnector instanceof ChunkedPayload) {
            BufferedInputStream bufferedInputStream = null;
            BufferedReader bufferedReader = null;
            try {
                // A non-200 status reads the error stream instead, so the body is drained in both
                // cases.
                bufferedInputStream = httpURLConnection.getResponseCode() != 200
                        ? new BufferedInputStream(httpURLConnection.getErrorStream())
                        : new BufferedInputStream(httpURLConnection.getInputStream());
                httpURLConnection.getResponseMessage();
                bufferedReader = new BufferedReader(new InputStreamReader(bufferedInputStream));
                StringBuilder stringBuilder = new StringBuilder();
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    stringBuilder.append(readLine);
                    stringBuilder.append("\n");
                }
            } catch (Exception e) {
                // Read failures are logged to eventLog with a timestamp and are not rethrown.
                uploadTask.eventLog.addError(e, uploadTask.elapsedSinceStart());
            } finally {
                // Closing the reader also closes the stream it wraps.
                IoUtils.closeQuietly(bufferedReader);
            }
        }
    }

    public DataOutputStream openOutput(HttpURLConnection httpURLConnection) throws IOException {
        return new DataOutputStream(httpURLConnection.getOutputStream());
    }

    public void writePayload(HttpConnector httpConnector, DataOutputStream dataOutputStream) throws IOException {
        // Only a StringPayload writes its head text here, encoded with the platform default
        // charset; other payloads write nothing.
        if (httpConnector instanceof StringPayload) {
            dataOutputStream.write(((StringPayload) httpConnector).getHead().getBytes());
        }
    }

    public void uploadChunks(DataOutputStream dataOutputStream, int blockSize, TransferStats speedStats) throws IOException {
        // One random buffer is filled up front and written repeatedly, so random bytes are not
        // generated for each write.
        byte[] buffer = new byte[blockSize];
        random.nextBytes(buffer);
        // Runs until the thread is interrupted, stopped is set, or a limit or threshold check
        // returns.
        while (!Thread.currentThread().isInterrupted() && !stopped) {
            dataOutputStream.write(buffer);
            long length = buffer.length;
            // The byte total is updated under this object's lock, the same lock that
            // sampleBandwidth uses for its own counter.
            synchronized (this) {
                mTotalBytesBuffered += length;
            }
            long elapsedRealtime = SystemClock.elapsedRealtime();
            boolean firstChunk;
            // getAndSet makes this block run for the first written chunk only. It records the
            // latency from startTimeMillis and sets the time base for upload elapsed. Unless the
            // task is stalled, it also notifies the listener and starts the interval timer.
            if (!this.chunkReady.getAndSet(true) && !stopped) {
                this.stats.uploadStartLatency = elapsedRealtime - this.startTimeMillis;
                this.lastChunkTime = elapsedRealtime;
                if (!isStalled()) {
                    Listener listener = this.listener;
                    if (listener != null) {
                        listener.onStarted(this.stats);
                    }
                    this.timer.schedule(this.scheduledTask, this.intervalMillis);
                }
                firstChunk = true;
            } else {
                firstChunk = false;
            }
            // Later chunks record a sample at most once per 30 ms. Each sample appends, under the
            // stats lock, the time since the first chunk and the running byte total.
            if (!firstChunk && elapsedRealtime - lastSampleTime > 30L && !stopped) {
                lastSampleTime = SystemClock.elapsedRealtime();
                TransferStats elapsedStats = stats;
                long uploadElapsed = elapsedRealtime - lastChunkTime;
                synchronized (elapsedStats) {
                    elapsedStats.uploadElapsed = uploadElapsed;
                    elapsedStats.uploadElapsedSamples.add(Long.valueOf(uploadElapsed));
                }
                TransferStats byteStats = stats;
                long totalBytes = mTotalBytesBuffered;
                synchronized (byteStats) {
                    byteStats.uploadBytes = totalBytes;
                    byteStats.uploadByteSamples.add(Long.valueOf(totalBytes));
                }
                // Statistics are recomputed only once at least 1 ms has passed since the first
                // chunk.
                if (stats.uploadElapsed >= 1 && !isStalled()) {
                    updateStats();
                }
            }

            if (!isStalled()) {
                int newBlockSize;
                // The speed comes from the OS traffic fields or from the bytes written, chosen by
                // the stats source. Both need over 50 ms of elapsed time and more than 3 samples,
                // or the result is -1. With 10 or more samples an averaged rate is used; otherwise
                // the rate is bytes times 8 over elapsed milliseconds, in kilobits per second. For
                // example, 500000 bytes in 1000 ms gives 4000.
                long currentTransferSpeedInKilobits = speedStats.source == TransferStats.Source.OS_TRAFFIC
                        ? speedStats.trafficElapsed > 50
                                ? speedStats.trafficByteSamples.size() >= 10
                                        ? Math.round(TransferStats.average(TransferStats.computeSpeeds(speedStats.trafficByteSamples, speedStats.trafficElapsedSamples), 10) * 8.0f)
                                        : speedStats.trafficByteSamples.size() > 3 ? (speedStats.trafficBytes * 8) / speedStats.trafficElapsed : -1
                                : -1
                        : speedStats.uploadElapsed > 50
                                ? speedStats.uploadByteSamples.size() >= 10
                                        ? speedStats.getUploadSpeed()
                                        : speedStats.uploadByteSamples.size() > 3 ? (speedStats.uploadBytes * 8) / speedStats.uploadElapsed : -1
                                : -1;

                // Grow the buffer as the measured speed rises; it never shrinks.
                if (currentTransferSpeedInKilobits > 10000) {
                    newBlockSize = 1048576;
                } else if (currentTransferSpeedInKilobits > ((long) 1000) && blockSize < 524288) {
                    // A speed of 4000 kbit/s with an 8192-byte block lands here and switches to
                    // 524288.
                    newBlockSize = 524288;
                } else if (currentTransferSpeedInKilobits > ((long) 500) && blockSize < 262144) {
                    newBlockSize = 262144;
                } else if (currentTransferSpeedInKilobits > ((long) 250) && blockSize < 131072) {
                    newBlockSize = 131072;
                } else if (currentTransferSpeedInKilobits > ((long) 125) && blockSize < 65536) {
                    newBlockSize = 65536;
                } else if (currentTransferSpeedInKilobits > ((long) 50) && blockSize < 32768) {
                    newBlockSize = 32768;
                } else if (currentTransferSpeedInKilobits > ((long) 10) && blockSize < 16384) {
                    newBlockSize = 16384;
                } else if (currentTransferSpeedInKilobits <= ((long) 1) || blockSize >= 8192) {
                    // A speed of 1 or less, including -1 when there are too few samples, keeps the
                    // current size. A faster speed with a block under 8192 falls to the else
                    // branch and raises it to 8192.
                    newBlockSize = blockSize;
                } else {
                    newBlockSize = 8192;
                }
                // A new random buffer is made only when the size actually changes.
                if (blockSize != newBlockSize) {
                    buffer = new byte[newBlockSize];
                    random.nextBytes(buffer);
                    blockSize = newBlockSize;
                }
            }

            Phase phase = Phase.UPLOAD;
            // At the phase limit the task stops and finishes, then queues the scheduled task with
            // no delay for one last run.
            if (hasReachedLimit(phase)) {
                onStop();
                onFinish();
                try {
                    this.timer.schedule(this.scheduledTask, 0L);
                } catch (IllegalStateException ignored) {
                    // The timer may already be cancelled or the task already scheduled.
                }
                return;

            } else if (isThresholdReached(phase)) {
                // Reaching the threshold only sets the flag and returns, without calling onStop or
                // onFinish.
                this.thresholdReached.set(true);
                return;
            }
        }
    }

    public void setChunkedMode(HttpURLConnection httpURLConnection, int chunkLength) {
        // Chunked streaming is switched on only for a ChunkedPayload; other payloads keep the
        // connection's defaults.
        if (this.payload instanceof ChunkedPayload) {
            httpURLConnection.setChunkedStreamingMode(chunkLength);
        }
    }

    public void configureStreaming(HttpURLConnection httpURLConnection) {
        if (this.payload instanceof StringPayload) {
            // lengthMode 1 declares a fixed length of Integer.MAX_VALUE bytes, and 0 uses chunked
            // mode with chunkSize plus an explicit Content-Length; any other value changes
            // nothing.
            if (this.lengthMode == 1) {
                httpURLConnection.setFixedLengthStreamingMode(Integer.MAX_VALUE);
            }
            if (this.lengthMode == 0) {
                httpURLConnection.setChunkedStreamingMode(this.chunkSize);
                StringPayload stringPayload = (StringPayload) this.payload;
                // Announces the payload text plus 50 MiB of random data.
                String contentLength = String.valueOf(stringPayload.getHead().length() + stringPayload.getTail().length() + 52428800L);
                // For a 100-character head and a 20-character tail, the header value is 52428920.
                httpURLConnection.setRequestProperty("Content-Length", contentLength);
            }
        }
    }

    public void sampleBandwidth() {
        // The traffic counter is created on first use.
        if (this.trafficCounter == null) {
            this.trafficCounter = new TrafficCounter();
        }
        // The baseline snapshot is taken before the loop, so the first delta counts only bytes
        // sent after sampling began.
        TrafficSnapshot previousSnapshot = this.trafficCounter.read();
        long lastReadTime = 0;
        while (!Thread.currentThread().isInterrupted() && !this.stopped) {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            boolean firstSample = false;
            // With lastReadTime at 0, the first check passes at once. After that, the counters are
            // read only when more than 30 ms have passed since the last read.
            if (elapsedRealtime > 30 + lastReadTime) {
                if (this.trafficCounter == null) {
                    this.trafficCounter = new TrafficCounter();
                }
                TrafficSnapshot currentSnapshot = this.trafficCounter.read();
                // Only transmitted bytes are counted: the delta from the previous snapshot is
                // added to a running total under this object's lock.
                long sentBytes = currentSnapshot.txBytes - previousSnapshot.txBytes;
                synchronized (this) {
                    this.totalBytesSampled += sentBytes;
                }
                // The first sample only sets the time base, notifies the listener and starts the
                // interval timer; it is not recorded as a data point.
                if (!this.sampleReady.getAndSet(true) && !this.stopped) {
                    this.lastUpdateTime = elapsedRealtime;
                    Listener listener = this.listener;
                    if (listener != null) {
                        listener.onStarted(this.stats);
                    }
                    this.timer.schedule(this.scheduledTask, this.intervalMillis);
                    firstSample = true;
                }
                if (!firstSample) {
                    this.lastSampleTime = SystemClock.elapsedRealtime();
                    TransferStats elapsedStats = this.stats;
                    // Elapsed time is measured from that first sample, and it is appended together
                    // with the byte total under the stats lock.
                    long trafficElapsed = elapsedRealtime - this.lastUpdateTime;
                    synchronized (elapsedStats) {
                        elapsedStats.trafficElapsed = trafficElapsed;
                        elapsedStats.trafficElapsedSamples.add(Long.valueOf(trafficElapsed));
                    }
                    TransferStats byteStats = this.stats;
                    long totalBytes = this.totalBytesSampled;
                    synchronized (byteStats) {
                        byteStats.trafficBytes = totalBytes;
                        byteStats.trafficByteSamples.add(Long.valueOf(totalBytes));
                    }
                    if (this.stats.trafficElapsed >= 1) {
                        updateStats();
                    }
                }
                // Advancing the snapshot makes each sent byte count in exactly one delta.
                previousSnapshot = currentSnapshot;
                lastReadTime = elapsedRealtime;
            }
        }
    }

    public interface UploadCallback {
        void onError(Exception e);
    }
}
