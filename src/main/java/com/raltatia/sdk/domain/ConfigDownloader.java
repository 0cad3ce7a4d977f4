/*
 * Fetches the SDK configuration over the network and hands it to ConfigInitialiser. fetchConfig
 * builds a request URL from device, app, operator and stored-config values, and adds location
 * values when consent exists. requestDownload then sends that URL with client credentials taken
 * from the secure info. The downloader reports back through onDownloadResult, which applies a
 * successful body as the new config and passes cancellations and failures to the initialiser's
 * listener. This object is the downloader's listener only for the duration of the download call
 * and is cleared once it returns.
 */
package com.raltatia.sdk.domain;

import android.os.Build;

import app.measure.ConfigRepository;
import app.measure.Location;
import app.measure.Logger;
import app.measure.NetworkFactory;
import app.measure.SdkComponents;
import app.measure.SecureInfo;
import app.measure.SecureInfoRepository;
import app.measure.Telephony;
import app.measure.UploadResult;

import com.raltatia.sdk.domain.config.ConfigInitialiser;
import com.raltatia.sdk.domain.download.Downloader;

import java.io.UnsupportedEncodingException;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class ConfigDownloader implements Downloader.DownloadListener {

    /**
     * Obtained once from the NetworkFactory in the constructor and reused for every request.
     */
    private final Downloader downloader;
    private final SecureInfoRepository secureInfoRepository;
    private final ConfigInitialiser configInitialiser;
    /**
     * fetchConfig reads secure info, app and device data, repositories and the cached telephony
     * through this object. requestDownload instead reads secure info from the separately injected
     * secureInfoRepository.
     */
    private final SdkComponents endpoints;
    /**
     * Only used to log a warning when the download ends in an ErrorResult.
     */
    private final Logger crashReporter;
    private final ConfigRepository configRepository;

    public ConfigDownloader(ConfigRepository configRepository, SecureInfoRepository secureInfoRepository, ConfigInitialiser configInitialiser, SdkComponents endpoints, Logger crashReporter, NetworkFactory networkFactory) {
        // Every argument is checked before any field is assigned, so a null argument makes
        // construction fail up front.
        Intrinsics.checkNotNullParameter(configRepository, "configRepository");
        Intrinsics.checkNotNullParameter(secureInfoRepository, "secureInfoRepository");
        Intrinsics.checkNotNullParameter(configInitialiser, "configInitialiser");
        Intrinsics.checkNotNullParameter(endpoints, "endpoints");
        Intrinsics.checkNotNullParameter(crashReporter, "crashReporter");
        Intrinsics.checkNotNullParameter(networkFactory, "networkFactory");
        this.configRepository = configRepository;
        this.secureInfoRepository = secureInfoRepository;
        this.configInitialiser = configInitialiser;
        this.endpoints = endpoints;
        this.crashReporter = crashReporter;
        this.downloader = networkFactory.getDownloader();
    }

    /**
     * Decodes the downloaded bytes as UTF-8 text and passes the whole string to the initialiser as
     * the new SDK config; no parsing or validation happens here.
     */
    private final void applyConfig(byte[] bArr) {
        String config = new String(bArr, Charsets.UTF_8);
        ConfigInitialiser.setSdkConfig$default(this.configInitialiser, config, false, false, 6, null);
    }

    private final void requestDownload(String url) {
        // Nothing is sent while the initialiser reports itself disabled, or when there is no
        // secure info to supply the credential headers; in both cases no result callback follows.
        if (!this.configInitialiser.isEnabled()) {
            return;
        }
        SecureInfo secureInfo = this.secureInfoRepository.getSecureInfo();
        if (secureInfo != null) {
            // Registering this object right before download routes the outcome to
            // onDownloadResult.
            this.downloader.setListener(this);
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("X-CLIENT-ID", secureInfo.clientId);
            hashMap.put("X-CLIENT-SECRET", secureInfo.clientSecret);
            hashMap.put("Accept", "application/json; version=1.0");
            this.downloader.download(url, hashMap, 0);
            // After download returns, this object is no longer the downloader's registered
            // listener.
            this.downloader.setListener(null);
        }
    }

    /**
     * Results are dropped while the config repository reports the SDK disabled. A success applies
     * its bytes as config, Cancelled calls onCancelled, and NetworkFailure and ErrorResult both
     * pass the result to onResult. Any other result type is ignored, and listener calls are
     * skipped when no listener is set.
     */
    @Override
    public void onDownloadResult(UploadResult result) {
        Intrinsics.checkNotNullParameter(result, "result");
        if (!this.configRepository.isSdkEnabled()) {
            return;
        }
        if (result instanceof UploadResult.Success) {
            applyConfig(((UploadResult.Success) result).bytes);
        } else if (Intrinsics.areEqual(result, UploadResult.Cancelled.INSTANCE)) {
            ConfigInitialiser.Listener listener = getListener();
            if (listener != null) {
                listener.onCancelled();
            }
        } else if (Intrinsics.areEqual(result, UploadResult.NetworkFailure.INSTANCE)) {
            ConfigInitialiser.Listener listener2 = getListener();
            if (listener2 != null) {
                listener2.onResult(result);
            }
        } else if (result instanceof UploadResult.ErrorResult) {
            UploadResult.ErrorResult errorResult = (UploadResult.ErrorResult) result;
            ConfigInitialiser.Listener listener3 = getListener();
            if (listener3 != null) {
                listener3.onResult(result);
            }
            // The warning is logged after the listener step, whether or not a listener exists.
            this.crashReporter.logWarning("Unknown error. Do nothing : " + errorResult.message);
        }
    }

    /**
     * Progress is not tracked; only the final result is acted on.
     */
    @Override
    public void onDownloadProgress(int totalBytesDownloaded, int totalBytes) {
    }

    /**
     * May return null; every caller in this class checks for that before use.
     */
    public final ConfigInitialiser.Listener getListener() {
        return this.configInitialiser.getListener();
    }

    public final void fetchConfig() {
        SdkComponents endpoints = this.endpoints;
        String str;
        if (endpoints.secureInfoRepository.getSecureInfo() != null) {
            String model = Build.MODEL;
            String encodedModel;
            try {
                // Only the model is URL-encoded, for example a space becomes +; every other value
                // goes into the query as is.
                encodedModel = URLEncoder.encode(model, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this branch is not
                // expected to run; if it did, the checked exception is rethrown unwrapped.
                throw sneakyThrow(e);
            }
            // LinkedHashMap keeps insertion order, so the query lists parameters in the order they
            // are put here.
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("dc_vrs_code", endpoints.dcVersionCode);
            params.put("android_sdk", String.valueOf(Build.VERSION.SDK_INT));
            params.put("model", encodedModel);
            params.put("package_name", endpoints.appInfo.getPackageName());
            params.put("android_target_sdk", String.valueOf(endpoints.appInfo.getTargetSdkVersion()));
            params.put("client_vrs_code", String.valueOf(endpoints.appInfo.getVersionCode()));
            // Both version parameters carry the same getVersionCode value.
            params.put("app_vrs_code", String.valueOf(endpoints.appInfo.getVersionCode()));
            // Telephony is created on first use and cached on endpoints, so later reads reuse the
            // same instance.
            if (endpoints._telephony == null) {
                endpoints._telephony = endpoints.telephonyFactory.create();
            }
            Telephony telephony = endpoints._telephony;
            params.put("network_id_sim", telephony.getSimOperator());
            if (endpoints._telephony == null) {
                endpoints._telephony = endpoints.telephonyFactory.create();
            }
            telephony = endpoints._telephony;
            params.put("network_id", telephony.getNetworkOperator());
            // The generation is a fixed value of 4, not read from the components.
            params.put("sdk_generation", String.valueOf(4));
            // The hash of the stored config is sent only when a config exists.
            if (endpoints.configRepository.hasConfig()) {
                params.put("config_hash", endpoints.configRepository.getConfig().configHash);
            }
            // Device ID time and any location are added only when consent has been given.
            if (endpoints.consentRepository.hasConsent()) {
                Location location = endpoints.locationRepository.getLastLocation();
                params.put("device_id_time", endpoints.sdkInfo.getDeviceIdTime());
                // Latitude and longitude are added only when the last location has coordinates.
                if (location.hasCoordinates()) {
                    DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
                    DecimalFormat format = new DecimalFormat("#.####", symbols);
                    // The US symbols force a dot separator. RoundingMode.DOWN with pattern #.####
                    // truncates toward zero to at most four decimals: 51.507351 gives 51.5073,
                    // -0.127758 gives -0.1277, and 12.0 gives 12.
                    format.setRoundingMode(RoundingMode.DOWN);
                    String latitude = format.format(location.latitude);
                    String longitude = format.format(location.longitude);
                    params.put("lat", latitude);
                    params.put("lng", longitude);
                }
            }
            // Parameters without a value are left out of the query
            LinkedHashMap<String, String> filteredParams = new LinkedHashMap<>();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    filteredParams.put(entry.getKey(), entry.getValue());
                }
            }
            StringBuilder builder = new StringBuilder();
            SecureInfo secureInfo = endpoints.secureInfoRepository.getSecureInfo();
            // The path /config/back is appended to the base URL from secure info that is read
            // again here.
            builder.append((secureInfo != null ? secureInfo.baseUrl : null) + "/config/back");
            // The first parameter is preceded by ? and each later one by &. android_sdk and
            // sdk_generation are never null, so the URL always has a query.
            boolean hasQuery = false;
            for (Map.Entry<String, String> entry : filteredParams.entrySet()) {
                if (hasQuery) {
                    builder.append("&");
                } else {
                    builder.append("?");
                    hasQuery = true;
                }
                builder.append(entry.getKey() + "=" + entry.getValue());
            }
            str = builder.toString();
        } else {
            // With no secure info from endpoints the URL is left empty, and requestDownload still
            // applies its own checks before sending.
            str = "";
        }
        requestDownload(str);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so the original exception is thrown
        // unchanged. The RuntimeException return type only lets callers write throw, so the
        // compiler sees that branch end.
        throw (T) thrown;
    }

}
