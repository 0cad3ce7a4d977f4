package app.measure;

import kotlin.jvm.internal.Intrinsics;

/**
 * Simple implementation that returns a fixed video URL, whatever the config item.
 */
public final class VideoUrlProvider implements VideoUrlSource {

    @Override
    public String getVideoUrl(VideoConfigItem videoConfigItem) {
        // The item is still required to be non-null, even though the returned URL never depends on
        // it.
        Intrinsics.checkNotNullParameter(videoConfigItem, "videoConfigItem");
        return "https://videotest-context.cdn.example/video/360_clipped.mp4";
    }
}
