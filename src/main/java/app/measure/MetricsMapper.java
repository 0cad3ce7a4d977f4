/*
 * Flattens an upload metrics object into a HashMap with fixed SP_UL_ keys, one entry per metric
 * field.
 */
package app.measure;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

/**
 * Converts an upload metrics object to a map of its values, keyed by metric name.
 */
public final class MetricsMapper implements Converter<UploadMetrics, Map<String, Object>> {

    @Override
    public Map<String, Object> convert(UploadMetrics input) {
        Intrinsics.checkNotNullParameter(input, "input");
        // Most fields are put directly. The time, file sizes, times and events fields go through
        // MapHelper.putEntry instead.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("SP_UL_TTS", input.tts);
        hashMap.put("SP_UL_SPEED", input.speed);
        hashMap.put("SP_UL_SPEED_TRIMMED", input.speedTrimmed);
        hashMap.put("SP_UL_SIZE", input.size);
        MapHelper.putEntry(hashMap, "SP_UL_TIME", input.time);
        MapHelper.putEntry(hashMap, "SP_UL_FILESIZES", input.fileSizes);
        MapHelper.putEntry(hashMap, "SP_UL_TIMES", input.times);
        hashMap.put("SP_UL_IP", input.ip);
        hashMap.put("SP_UL_HOST", input.host);
        hashMap.put("SP_UL_THREADS", input.threads);
        hashMap.put("SP_UL_CDN", input.cdn);
        // The unreliable flag and the monitor type are boxed explicitly to Boolean and Long, so
        // the map holds only object values.
        hashMap.put("SP_UL_UNRELIABLE", Boolean.valueOf(input.unreliable));
        MapHelper.putEntry(hashMap, "SP_UL_EVENTS", input.events);
        hashMap.put("SP_UL_MONITOR_TYPE", Long.valueOf(input.monitorType));
        hashMap.put("SP_UL_SPEED_BUFF", input.speedBuff);
        hashMap.put("SP_UL_SPEED_TRIMMED_BUFF", input.speedTrimmedBuff);
        return hashMap;
    }
}
