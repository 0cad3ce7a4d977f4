/*
 * Creates the network upload and download sources. Both kinds share the traffic tagger and
 * connection callback held here, and only the uploader also gets the crash logger. Each call
 * builds a new instance.
 */
package app.measure;

import com.raltatia.sdk.domain.download.Downloader;

public final class ServiceFactory implements NetworkServiceFactory {

    public final TrafficTagger trafficStatTagger;
    public final ConnectionCallback stethoInterceptor;
    public final Logger crashReporter;

    public ServiceFactory(TrafficTagger trafficStatTagger, ConnectionCallback stethoInterceptor,
                          Logger crashReporter) {
        this.trafficStatTagger = trafficStatTagger;
        this.stethoInterceptor = stethoInterceptor;
        this.crashReporter = crashReporter;
    }

    @Override
    public Uploader createTrafficSource() {
        return new HttpUploader(trafficStatTagger, stethoInterceptor, crashReporter);
    }

    @Override
    public Downloader createDataSource() {
        return new HttpDownloader(trafficStatTagger, stethoInterceptor);
    }
}
