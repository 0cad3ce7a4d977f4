/*
 * Holds one set of measurement and reporting settings, read by Gson from JSON under the keys given
 * in @SerializedName, plus six connection-test values that are set locally through chained
 * setters. Callers read the values through getters, and most getters hide a missing value behind a
 * fallback: null Integers become 0, and null Booleans become false or true depending on the
 * getter. The other getters return the raw field, which may be null. The connection-test object is
 * taken from the JSON when the server sent one; otherwise the first getConnectionTestSettings call
 * builds it from the six local fields and keeps it. toString prints most values through the same
 * getters, so it shows the fallbacks rather than the raw nulls.
 */
package app.settings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A new instance has every wrapper field null and settingsId 0, so each defaulting getter reports
 * its fallback until Gson or a caller fills the field. Because the class is Serializable, Java
 * serialization also writes connectionTestSettings whenever that field is set.
 */
public class Settings2  implements Serializable {

    public long settingsId;
    /**
     * Returned by getMobileClientId without a fallback, so it is null when the JSON omits the key.
     */
    @Expose
    @SerializedName("mobileClientId")
    public String mobileClientId;

    /**
     * getConnectionMeasurements returns this as it is, so it may be null; unboxing it into a
     * primitive boolean would throw NullPointerException.
     */
    @Expose
    @SerializedName("connectionMeasurements")
    public Boolean connectionMeasurements;
    /**
     * Both connection Integers are mapped from null to 0 by their getters, so callers cannot tell
     * a missing value from an explicit 0.
     */
    @Expose
    @SerializedName("connectionMeasurementPeriodicity")
    public Integer connectionMeasurementPeriodicity;
    @Expose
    @SerializedName("connectionMeasurementFrequency")
    public Integer connectionMeasurementFrequency;

    /**
     * An Integer, unlike most of the other measurement switches, which are Booleans;
     * getOnScreenMeasurement turns null into 0.
     */
    @Expose
    @SerializedName("onScreenMeasurement")
    public Integer onScreenMeasurement;

    /**
     * Read through getMeasurementVoiceCalls, whose name does not follow the field name, and
     * returned without a fallback.
     */
    @Expose
    @SerializedName("voiceCallsMeasurement")
    public Boolean voiceCallsMeasurement;

    /**
     * The two video Booleans have no fallback in their getters and can come back null.
     */
    @Expose
    @SerializedName("videoBackgroundMeasurement")
    public Boolean videoBackgroundMeasurement;

    @Expose
    @SerializedName("videoActiveMeasurement")
    public Boolean videoActiveMeasurement;

    /**
     * Background and foreground video periodicities both read as 0 when absent; only the
     * background one has a setter here.
     */
    @Expose
    @SerializedName("videoBackgroundPeriodicityMeasurement")
    public Integer videoBackgroundPeriodicityMeasurement;

    @Expose
    @SerializedName("videoForegroundPeriodicityMeasurement")
    public Integer videoForegroundPeriodicityMeasurement;

    /**
     * getVideoBufferingThreshold returns null, not 0, when the key is missing.
     */
    @Expose
    @SerializedName("videoBufferingThreshold")
    public Integer videoBufferingThreshold;

    /**
     * The two video Strings are returned unchanged and may be null.
     */
    @Expose
    @SerializedName("videoUrl")
    public String videoUrl;

    @Expose
    @SerializedName("videoProvider")
    public String videoProvider;

    /**
     * The timer and the factor both read as 0 when absent.
     */
    @Expose
    @SerializedName("videoTimeoutTimer")
    public Integer videoTimeoutTimer;

    @Expose
    @SerializedName("videoTimeoutFactor")
    public Integer videoTimeoutFactor;

    /**
     * The JSON key keeps the "is" prefix, and the getter is getIsPageLoadMeasurement; it returns
     * null if the key is absent.
     */
    @Expose
    @SerializedName("isPageLoadMeasurement")
    public Boolean isPageLoadMeasurement;

    @Expose
    @SerializedName("pageLoadBackgroundMeasurement")
    public Boolean pageLoadBackgroundMeasurement;

    /**
     * Returned by getPageLoadUrl without a fallback.
     */
    @Expose
    @SerializedName("pageLoadUrl")
    public String pageLoadUrl;

    /**
     * The three page-load Integers all read as 0 when absent; pageLoadPeriodicityMeasurement also
     * has a chained setter.
     */
    @Expose
    @SerializedName("pageLoadTimeoutTimer")
    public Integer pageLoadTimeoutTimer;

    @Expose
    @SerializedName("pageLoadPeriodicityMeasurement")
    public Integer pageLoadPeriodicityMeasurement;

    @Expose
    @SerializedName("pageLoadForegroundPeriodicityMeasurement")
    public Integer pageLoadForegroundPeriodicityMeasurement;

    /**
     * The file Strings and the two file Booleans have no fallback in their getters.
     */
    @Expose
    @SerializedName("fileName")
    public String fileName;

    @Expose
    @SerializedName("fileMeasurement")
    public Boolean fileMeasurement;

    @Expose
    @SerializedName("fileTransferBackgroundMeasurement")
    public Boolean fileTransferBackgroundMeasurement;

    /**
     * Read as 0 when null; setFileTransferPeriodicityTimer lets local code override the server
     * value and returns this for chaining.
     */
    @Expose
    @SerializedName("fileTransferPeriodicityTimer")
    public Integer fileTransferPeriodicityTimer;

    @Expose
    @SerializedName("fileTransferForegroundPeriodicityTimer")
    public Integer fileTransferForegroundPeriodicityTimer;

    @Expose
    @SerializedName("fileTransferTimeoutTimer")
    public Integer fileTransferTimeoutTimer;

    @Expose
    @SerializedName("serverIdFileLoad")
    public String serverIdFileLoad;

    /**
     * Kept as a single String and returned unchanged; toString prints it under the label
     * fileServerUrls.
     */
    @Expose
    @SerializedName("fileServerList")
    public String fileServerList;

    /**
     * The CDN Booleans are returned as they are, so null is possible.
     */
    @Expose
    @SerializedName("cdnFileMeasurements")
    public Boolean cdnFileMeasurements;

    @Expose
    @SerializedName("cdnBackgroundMeasurement")
    public Boolean cdnBackgroundMeasurement;

    /**
     * The three CDN Integers read as 0 when absent.
     */
    @Expose
    @SerializedName("cdnFileDownloadPeriodicity")
    public Integer cdnFileDownloadPeriodicity;

    @Expose
    @SerializedName("cdnFileDownloadForegroundPeriodicity")
    public Integer cdnFileDownloadForegroundPeriodicity;

    @Expose
    @SerializedName("cdnFileDownloadTimeout")
    public Integer cdnFileDownloadTimeout;

    /**
     * A single String that toString prints under the label cdnFileUrls.
     */
    @Expose
    @SerializedName("cdnFileUrl")
    public String cdnFileUrl;

    /**
     * Read as 0 when absent.
     */
    @Expose
    @SerializedName("timeInBetweenMeasurements")
    public Integer timeInBetweenMeasurements;

    /**
     * The data-usage Booleans have no fallback, and the periodicity reads as 0 when absent.
     */
    @Expose
    @SerializedName("dataUsage")
    public Boolean dataUsage;

    @Expose
    @SerializedName("dataUsageBackgroundMeasurement")
    public Boolean dataUsageBackgroundMeasurement;

    @Expose
    @SerializedName("dataUsagePeriodicity")
    public Integer dataUsagePeriodicity;

    /**
     * Read by two getters, getForegroundPeriodicity and getDataUsageForegroundPeriodicity, so both
     * always return the same number; wifiDataUsageForegroundPeriodicity is a separate field.
     */
    @Expose
    @SerializedName("foregroundPeriodicity")
    public Integer foregroundPeriodicity;

    /**
     * Both coverage Booleans read as false when absent, and both coverage Integers read as 0.
     */
    @Expose
    @SerializedName("coverageMeasurements")
    public Boolean coverageMeasurements;

    @Expose
    @SerializedName("backgroundCoverageMeasurement")
    public Boolean backgroundCoverageMeasurement;

    @Expose
    @SerializedName("coveragePeriodicity")
    public Integer coveragePeriodicity;

    @Expose
    @SerializedName("coverageForegroundPeriodicity")
    public Integer coverageForegroundPeriodicity;

    /**
     * The cell-info timeouts and sampling intervals are returned without a fallback, so they can
     * be null; toString prints them under coverage labels.
     */
    @Expose
    @SerializedName("foregroundCellInfoTimeout")
    public Integer foregroundCellInfoTimeout;

    @Expose
    @SerializedName("backgroundCellInfoTimeout")
    public Integer backgroundCellInfoTimeout;

    @Expose
    @SerializedName("foregroundSamplingInterval")
    public Integer foregroundSamplingInterval;

    @Expose
    @SerializedName("backgroundSamplingInterval")
    public Integer backgroundSamplingInterval;

    /**
     * Read as 0 when absent.
     */
    @Expose
    @SerializedName("reportingPeriodicity")
    public Integer reportingPeriodicity;

    /**
     * Private, so the only way to reach it is getConnectionTestSettings. Gson fills it when the
     * JSON has the key; otherwise it stays null until that getter builds and caches one.
     */
    @Expose
    @SerializedName("connectionTestSettings")
    private ConnectionTestSettings connectionTestSettings;

    /**
     * The game Integers read as 0 when absent, except gamePingsPerServer, whose getter returns it
     * unchanged.
     */
    @Expose
    @SerializedName("gameCacheRefresh")
    public Integer gameCacheRefresh;

    @Expose
    @SerializedName("gamePingsPerServer")
    public Integer gamePingsPerServer;

    @Expose
    @SerializedName("gameServersCache")
    public Integer gameServersCache;

    @Expose
    @SerializedName("gameTimeoutTimer")
    public Integer gameTimeoutTimer;

    @Expose
    @SerializedName("backgroundGamePeriodicity")
    public Integer backgroundGamePeriodicity;

    @Expose
    @SerializedName("backgroundGameReportingPeriodicity")
    public Integer backgroundGameReportingPeriodicity;

    /**
     * Both game Booleans read as false when absent.
     */
    @Expose
    @SerializedName("foregroundGameMeasurement")
    public Boolean foregroundGameMeasurement;

    @Expose
    @SerializedName("backgroundGameMeasurement")
    public Boolean backgroundGameMeasurement;

    @Expose
    @SerializedName("foregroundGamePeriodicity")
    public Integer foregroundGamePeriodicity;

    /**
     * A missing value reads as true, unlike most Booleans here, which fall back to false.
     */
    @Expose
    @SerializedName("audioManagerEnabled")
    public Boolean audioManagerEnabled;

    /**
     * Also reads as true when absent.
     */
    @Expose
    @SerializedName("noLocationMeasurementEnabled")
    public Boolean noLocationMeasurementEnabled;

    /**
     * backgroundLocationEnabled, cellInfoUpdateEnabled and foregroundListenerEnabled all read as
     * false when absent.
     */
    @Expose
    @SerializedName("backgroundLocationEnabled")
    public Boolean backgroundLocationEnabled;

    @Expose
    @SerializedName("cellInfoUpdateEnabled")
    public Boolean cellInfoUpdateEnabled;

    @Expose
    @SerializedName("foregroundListenerEnabled")
    public Boolean foregroundListenerEnabled;

    /**
     * Each wifi periodicity reads as 0 when absent, independently of its non-wifi counterpart; for
     * example, a null wifiVideoForegroundPeriodicity gives 0 even if
     * videoForegroundPeriodicityMeasurement is 60.
     */
    @Expose
    @SerializedName("wifiGameForegroundPeriodicity")
    public Integer wifiGameForegroundPeriodicity;

    @Expose
    @SerializedName("wifiCoverageForegroundPeriodicity")
    public Integer wifiCoverageForegroundPeriodicity;

    @Expose
    @SerializedName("wifiFileTransferForegroundPeriodicity")
    public Integer wifiFileTransferForegroundPeriodicity;

    @Expose
    @SerializedName("wifiDataUsageForegroundPeriodicity")
    public Integer wifiDataUsageForegroundPeriodicity;

    @Expose
    @SerializedName("wifiCdnFileDownloadForegroundPeriodicity")
    public Integer wifiCdnFileDownloadForegroundPeriodicity;

    @Expose
    @SerializedName("wifiPageLoadForegroundPeriodicity")
    public Integer wifiPageLoadForegroundPeriodicity;

    @Expose
    @SerializedName("wifiVideoForegroundPeriodicity")
    public Integer wifiVideoForegroundPeriodicity;

    @Expose
    @SerializedName("wifiForegroundTimer")
    public Integer wifiForegroundTimer;

    /**
     * settingsUrl and reportingUrl are reached only through their public fields, and toString
     * leaves both out.
     */
    @Expose
    @SerializedName("settingsUrl")
    public String settingsUrl;

    @Expose
    @SerializedName("reportingUrl")
    public String reportingUrl;

    /**
     * Reads as true when absent.
     */
    @Expose
    @SerializedName("wifiMeasurementsEnabled")
    public Boolean wifiMeasurementsEnabled;

    public String connectionTestVideoUrl;
    public Integer connectionTestVideoTimeout;
    public Integer connectionTestVideoScore;
    public String connectionTestPageLoadUrl;
    public Integer connectionTestPageLoadTimeout;
    public Integer connectionTestPageLoadScore;

    /**
     * A no-argument constructor that leaves every field at its default; Gson uses it when it
     * creates instances.
     */
    public Settings2() {

    }

    /**
     * Returns 0 instead of null, so callers can unbox the result safely.
     */
    public Integer getGameServersCache() {
        if(gameServersCache == null) {
            return 0;
        }
        return gameServersCache;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public Integer getGameTimeoutTimer() {
        return gameTimeoutTimer;
    }

    public Integer getConnectionTestPageLoadTimeout() {
        return connectionTestPageLoadTimeout;
    }

    public long getSettingsId() {
        return settingsId;
    }

    /**
     * Returns voiceCallsMeasurement unchanged, so the result may be null.
     */
    public Boolean getMeasurementVoiceCalls() {
        return voiceCallsMeasurement;
    }

    /**
     * Falls back to false when the server did not send the value.
     */
    public Boolean getForegroundListenerEnabled() {
        if (foregroundListenerEnabled == null) {
            return false;
        }
        return foregroundListenerEnabled;
    }

    public String getConnectionTestPageLoadUrl() {
        return connectionTestPageLoadUrl;
    }

    public Boolean getIsPageLoadMeasurement() {
        return isPageLoadMeasurement;
    }

    public Integer getWifiCdnFileDownloadForegroundPeriodicity() {
        if(wifiCdnFileDownloadForegroundPeriodicity == null) {
            return 0;
        }
        return wifiCdnFileDownloadForegroundPeriodicity;
    }

    public String getMobileClientId() {
        return mobileClientId;
    }

    /**
     * The first call either returns the server's object or builds and stores a new one, and every
     * later call returns that same instance. For example, after setConnectionTestVideoUrl("u") and
     * then a first call with no server object, the result has video URL "u", but a later
     * setConnectionTestVideoUrl("v") leaves that result at "u".
     */
    public ConnectionTestSettings getConnectionTestSettings() {
        if(connectionTestSettings != null) {
            return connectionTestSettings;
        }

        // Not delivered by the server: build it from the locally set connection test values
        connectionTestSettings = new ConnectionTestSettings();
        // The values are copied at this moment, so later setter calls do not reach the cached
        // object.
        connectionTestSettings.setVideoUrl(connectionTestVideoUrl);
        connectionTestSettings.setVideoTimeout(connectionTestVideoTimeout);
        connectionTestSettings.setVideoScore(connectionTestVideoScore);
        connectionTestSettings.setPageLoadUrl(connectionTestPageLoadUrl);
        connectionTestSettings.setPageLoadTimeout(connectionTestPageLoadTimeout);
        connectionTestSettings.setPageLoadScore(connectionTestPageLoadScore);

        return connectionTestSettings;
    }

    public Integer getConnectionTestPageLoadScore() {
        return connectionTestPageLoadScore;
    }

    /**
     * Each connection-test setter returns this, which allows chains such as
     * s.setConnectionTestVideoUrl(u).setConnectionTestVideoScore(5).
     */
    public Settings2 setConnectionTestPageLoadScore(Integer connectionTestPageLoadScore) {
        this.connectionTestPageLoadScore = connectionTestPageLoadScore;
        return this;
    }

    public Integer getWifiCoverageForegroundPeriodicity() {
        if(wifiCoverageForegroundPeriodicity == null) {
            return 0;
        }
        return wifiCoverageForegroundPeriodicity;
    }

    public Settings2 setConnectionTestPageLoadUrl(String connectionTestPageLoadUrl) {
        this.connectionTestPageLoadUrl = connectionTestPageLoadUrl;
        return this;
    }

    public Integer getConnectionTestVideoScore() {
        return connectionTestVideoScore;
    }

    /**
     * Returns true when the field is null.
     */
    public Boolean getAudioManagerEnabled() {
        if(audioManagerEnabled == null) {
            return true;
        }
        return audioManagerEnabled;
    }

    public Integer getWifiDataUsageForegroundPeriodicity() {
        if(wifiDataUsageForegroundPeriodicity == null) {
            return 0;
        }
        return wifiDataUsageForegroundPeriodicity;
    }

    /**
     * Returns true when the field is null.
     */
    public Boolean getNoLocationMeasurementEnabled() {
        if(noLocationMeasurementEnabled == null) {
            return true;
        }
        return noLocationMeasurementEnabled;
    }

    public Integer getConnectionTestVideoTimeout() {
        return connectionTestVideoTimeout;
    }

    public Settings2 setConnectionTestPageLoadTimeout(Integer connectionTestPageLoadTimeout) {
        this.connectionTestPageLoadTimeout = connectionTestPageLoadTimeout;
        return this;
    }

    public Integer getWifiFileTransferForegroundPeriodicity() {
        if(wifiFileTransferForegroundPeriodicity == null) {
            return 0;
        }
        return wifiFileTransferForegroundPeriodicity;
    }

    public Settings2 setConnectionTestVideoUrl(String connectionTestVideoUrl) {
        this.connectionTestVideoUrl = connectionTestVideoUrl;
        return this;
    }

    public String getConnectionTestVideoUrl() {
        return connectionTestVideoUrl;
    }

    /**
     * Returns false when the field is null.
     */
    public Boolean getBackgroundCoverageMeasurement() {
        if(backgroundCoverageMeasurement == null) {
            return false;
        }
        return backgroundCoverageMeasurement;
    }

    public Integer getWifiForegroundTimer() {
        if(wifiForegroundTimer == null) {
            return 0;
        }
        return wifiForegroundTimer;
    }

    public Integer getOnScreenMeasurement() {
        if(onScreenMeasurement == null) {
            return 0;
        }
        return onScreenMeasurement;
    }

    public Integer getCoverageForegroundPeriodicity() {
        if(coverageForegroundPeriodicity == null) {
            return 0;
        }
        return coverageForegroundPeriodicity;
    }

    public Settings2 setConnectionTestVideoScore(Integer connectionTestVideoScore) {
        this.connectionTestVideoScore = connectionTestVideoScore;
        return this;
    }

    public Integer getWifiGameForegroundPeriodicity() {
        if(wifiGameForegroundPeriodicity == null) {
            return 0;
        }
        return wifiGameForegroundPeriodicity;
    }

    /**
     * Returns the field unchanged, so the result may be null.
     */
    public Integer getBackgroundSamplingInterval() {
        return backgroundSamplingInterval;
    }

    public Boolean getPageLoadBackgroundMeasurement() {
        return pageLoadBackgroundMeasurement;
    }

    public Settings2 setConnectionTestVideoTimeout(Integer connectionTestVideoTimeout) {
        this.connectionTestVideoTimeout = connectionTestVideoTimeout;
        return this;
    }

    public Integer getBackgroundCellInfoTimeout() {
        return backgroundCellInfoTimeout;
    }

    public Integer getPageLoadForegroundPeriodicityMeasurement() {
        if(pageLoadForegroundPeriodicityMeasurement == null) {
            return 0;
        }
        return pageLoadForegroundPeriodicityMeasurement;
    }

    public Settings2 setFileTransferPeriodicityTimer(Integer fileTransferPeriodicityTimer) {
        this.fileTransferPeriodicityTimer = fileTransferPeriodicityTimer;
        return this;
    }

    /**
     * Returns false when the field is null.
     */
    public Boolean getBackgroundGameMeasurement() {
        if(backgroundGameMeasurement == null) {
            return false;
        }
        return backgroundGameMeasurement;
    }

    public Integer getPageLoadPeriodicityMeasurement() {
        if(pageLoadPeriodicityMeasurement == null) {
            return 0;
        }
        return pageLoadPeriodicityMeasurement;
    }

    public Settings2 setPageLoadPeriodicityMeasurement(Integer pageLoadPeriodicityMeasurement) {
        this.pageLoadPeriodicityMeasurement = pageLoadPeriodicityMeasurement;
        return this;
    }

    public Integer getBackgroundGamePeriodicity() {
        if(backgroundGamePeriodicity == null) {
            return 0;
        }
        return backgroundGamePeriodicity;
    }

    public Integer getPageLoadTimeoutTimer() {
        if(pageLoadTimeoutTimer == null) {
            return 0;
        }
        return pageLoadTimeoutTimer;
    }

    public Boolean getCoverageMeasurements() {
        if(coverageMeasurements == null) {
            return false;
        }
        return coverageMeasurements;
    }

    public Settings2 setVideoBackgroundPeriodicityMeasurement(Integer videoBackgroundPeriodicityMeasurement) {
        this.videoBackgroundPeriodicityMeasurement = videoBackgroundPeriodicityMeasurement;
        return this;
    }

    /**
     * Returns true when the field is null; for example, JSON without the key makes wifi
     * measurements read as enabled.
     */
    public Boolean getWifiMeasurementsEnabled() {
        if(wifiMeasurementsEnabled == null) {
            return true;
        }
        return wifiMeasurementsEnabled;
    }

    public Integer getBackgroundGameReportingPeriodicity() {
        if(backgroundGameReportingPeriodicity == null) {
            return 0;
        }
        return backgroundGameReportingPeriodicity;
    }

    public Integer getCoveragePeriodicity() {
        if(coveragePeriodicity == null) {
            return 0;
        }
        return coveragePeriodicity;
    }

    public String getPageLoadUrl() {
        return pageLoadUrl;
    }

    public Integer getWifiPageLoadForegroundPeriodicity() {
        if(wifiPageLoadForegroundPeriodicity == null) {
            return 0;
        }
        return wifiPageLoadForegroundPeriodicity;
    }

    public Boolean getBackgroundLocationEnabled() {
        if(backgroundLocationEnabled == null) {
            return false;
        }
        return backgroundLocationEnabled;
    }

    /**
     * Returns the field unchanged; it may be null.
     */
    public Boolean getDataUsage() {
        return dataUsage;
    }

    public Integer getReportingPeriodicity() {
        if(reportingPeriodicity == null) {
            return 0;
        }
        return reportingPeriodicity;
    }

    public Integer getWifiVideoForegroundPeriodicity() {
        if(wifiVideoForegroundPeriodicity == null) {
            return 0;
        }
        return wifiVideoForegroundPeriodicity;
    }

    public Boolean getCdnBackgroundMeasurement() {
        return cdnBackgroundMeasurement;
    }

    public String getServerIdFileLoad() {
        return serverIdFileLoad;
    }

    public Boolean getDataUsageBackgroundMeasurement() {
        return dataUsageBackgroundMeasurement;
    }

    public Integer getCdnFileDownloadForegroundPeriodicity() {
        if(cdnFileDownloadForegroundPeriodicity == null) {
            return 0;
        }
        return cdnFileDownloadForegroundPeriodicity;
    }

    /**
     * Reads foregroundPeriodicity, not a data-usage field of its own; for example,
     * foregroundPeriodicity = 30 makes both this getter and getForegroundPeriodicity return 30,
     * and null makes both return 0.
     */
    public Integer getDataUsageForegroundPeriodicity() {
        if(foregroundPeriodicity == null) {
            return 0;
        }
        return foregroundPeriodicity;
    }

    public Integer getTimeInBetweenMeasurements() {
        if(timeInBetweenMeasurements == null) {
            return 0;
        }
        return timeInBetweenMeasurements;
    }

    public Integer getDataUsagePeriodicity() {
        if(dataUsagePeriodicity == null) {
            return 0;
        }
        return dataUsagePeriodicity;
    }

    public Integer getCdnFileDownloadPeriodicity() {
        if(cdnFileDownloadPeriodicity == null) {
            return 0;
        }
        return cdnFileDownloadPeriodicity;
    }

    public Boolean getVideoActiveMeasurement() {
        return videoActiveMeasurement;
    }

    public Integer getCdnFileDownloadTimeout() {
        if(cdnFileDownloadTimeout == null) {
            return 0;
        }
        return cdnFileDownloadTimeout;
    }

    public Boolean getFileMeasurement() {
        return fileMeasurement;
    }

    public Boolean getVideoBackgroundMeasurement() {
        return videoBackgroundMeasurement;
    }

    public String getFileName() {
        return fileName;
    }

    public Boolean getCdnFileMeasurements() {
        return cdnFileMeasurements;
    }

    public String getFileServerList() {
        return fileServerList;
    }

    public Integer getVideoBackgroundPeriodicityMeasurement() {
        if(videoBackgroundPeriodicityMeasurement == null) {
            return 0;
        }
        return videoBackgroundPeriodicityMeasurement;
    }

    public Boolean getFileTransferBackgroundMeasurement() {
        return fileTransferBackgroundMeasurement;
    }

    public String getCdnFileUrl() {
        return cdnFileUrl;
    }

    public Integer getFileTransferForegroundPeriodicityTimer() {
        if(fileTransferForegroundPeriodicityTimer == null) {
            return 0;
        }
        return fileTransferForegroundPeriodicityTimer;
    }

    public Integer getVideoBufferingThreshold() {
        return videoBufferingThreshold;
    }

    public Integer getFileTransferPeriodicityTimer() {
        if(fileTransferPeriodicityTimer == null) {
            return 0;
        }
        return fileTransferPeriodicityTimer;
    }

    public Boolean getCellInfoUpdateEnabled() {
        if(cellInfoUpdateEnabled == null) {
            return false;
        }
        return cellInfoUpdateEnabled;
    }

    public Integer getFileTransferTimeoutTimer() {
        if(fileTransferTimeoutTimer == null) {
            return 0;
        }
        return fileTransferTimeoutTimer;
    }

    public Integer getVideoForegroundPeriodicityMeasurement() {
        if(videoForegroundPeriodicityMeasurement == null) {
            return 0;
        }
        return videoForegroundPeriodicityMeasurement;
    }

    public Integer getForegroundSamplingInterval() {
        return foregroundSamplingInterval;
    }

    public Integer getConnectionMeasurementFrequency() {
        if(connectionMeasurementFrequency == null) {
            return 0;
        }
        return connectionMeasurementFrequency;
    }

    public Integer getForegroundCellInfoTimeout() {
        return foregroundCellInfoTimeout;
    }

    public String getVideoProvider() {
        return videoProvider;
    }

    public Boolean getForegroundGameMeasurement() {
        if(foregroundGameMeasurement == null) {
            return false;
        }
        return foregroundGameMeasurement;
    }

    public Integer getConnectionMeasurementPeriodicity() {
        if(connectionMeasurementPeriodicity == null) {
            return 0;
        }
        return connectionMeasurementPeriodicity;
    }

    public Integer getForegroundGamePeriodicity() {
        if(foregroundGamePeriodicity == null) {
            return 0;
        }
        return foregroundGamePeriodicity;
    }

    /**
     * Returns 0 when the factor is missing.
     */
    public Integer getVideoTimeoutFactor() {
        if(videoTimeoutFactor == null) {
            return 0;
        }
        return videoTimeoutFactor;
    }

    public Integer getForegroundPeriodicity() {
        if(foregroundPeriodicity == null) {
            return 0;
        }
        return foregroundPeriodicity;
    }

    /**
     * Returns the field unchanged; it may be null.
     */
    public Boolean getConnectionMeasurements() {
        return connectionMeasurements;
    }

    public Integer getGameCacheRefresh() {
        if(gameCacheRefresh == null) {
            return 0;
        }
        return gameCacheRefresh;
    }

    public Integer getVideoTimeoutTimer() {
        if(videoTimeoutTimer == null) {
            return 0;
        }
        return videoTimeoutTimer;
    }

    /**
     * Returns the field unchanged, unlike the other game Integer getters, which fall back to 0.
     */
    public Integer getGamePingsPerServer() {
        return gamePingsPerServer;
    }

    /**
     * Values that go through defaulting getters print their fallback; for example, a missing
     * gameServersCache prints 0 and a missing coverageMeasurements prints false, while a missing
     * dataUsage prints null. Among the fields this output leaves out are the foreground and wifi
     * periodicities, the location and listener switches, settingsUrl and reportingUrl.
     */
    @Override
    public String toString() {
        // The connection test settings are shown as the server sent them (null if it sent none),
        // so logging the object does not build and cache them.
        return "Settings(id=" + getSettingsId() + ", mobileClientId=" + getMobileClientId() +
                ", connectionMeasurements=" + getConnectionMeasurements() + ", connectionMeasurementPeriodicity=" + getConnectionMeasurementPeriodicity() +
                ", connectionMeasurementFrequency=" + getConnectionMeasurementFrequency() + ", onScreenMeasurement=" + getOnScreenMeasurement() +
                ", voiceCallsMeasurement=" + getMeasurementVoiceCalls() + ", videoBackgroundMeasurement=" + getVideoBackgroundMeasurement() +
                ", videoActiveMeasurement=" + getVideoActiveMeasurement() + ", videoBackgroundPeriodicityMeasurement=" + getVideoBackgroundPeriodicityMeasurement() +
                ", videoBufferingThreshold=" + getVideoBufferingThreshold() + ", videoUrl=" + getVideoUrl() +
                ", videoProvider=" + getVideoProvider() + ", videoTimeoutTimer=" + getVideoTimeoutTimer() +
                ", videoTimeoutFactor=" + getVideoTimeoutFactor() + ", isPageLoadMeasurement=" + getIsPageLoadMeasurement() +
                ", pageLoadBackgroundMeasurement=" + getPageLoadBackgroundMeasurement() + ", pageLoadUrl=" + getPageLoadUrl() +
                ", pageLoadTimeoutTimer=" + getPageLoadTimeoutTimer() + ", pageLoadPeriodicityMeasurement=" + getPageLoadPeriodicityMeasurement() +
                ", fileName=" + getFileName() + ", fileMeasurement=" + getFileMeasurement() +
                ", fileTransferBackgroundMeasurement=" + getFileTransferBackgroundMeasurement() + ", fileTransferPeriodicityTimer=" + getFileTransferPeriodicityTimer() +
                ", fileTransferTimeoutTimer=" + getFileTransferTimeoutTimer() + ", serverIdFileLoad=" + getServerIdFileLoad() +
                ", fileServerUrls=" + getFileServerList() + ", cdnFileMeasurements=" + getCdnFileMeasurements() +
                ", cdnBackgroundMeasurement=" + getCdnBackgroundMeasurement() + ", cdnFileDownloadPeriodicity=" + getCdnFileDownloadPeriodicity() +
                ", cdnFileDownloadTimeout=" + getCdnFileDownloadTimeout() + ", cdnFileUrls=" + getCdnFileUrl() +
                ", timeInBetweenMeasurements=" + getTimeInBetweenMeasurements() + ", dataUsage=" + getDataUsage() +
                ", dataUsageBackgroundMeasurement=" + getDataUsageBackgroundMeasurement() + ", dataUsagePeriodicity=" + getDataUsagePeriodicity() +
                ", foregroundPeriodicity=" + getForegroundPeriodicity() + ", coverageMeasurement=" + getCoverageMeasurements() +
                ", backgroundCoverageMeasurement=" + getBackgroundCoverageMeasurement() + ", coveragePeriodicity=" + getCoveragePeriodicity() +
                ", foregroundCoverageTimeout=" + getForegroundCellInfoTimeout() + ", backgroundCoverageTimeout=" + getBackgroundCellInfoTimeout() +
                ", foregroundCoverageSamplingInterval=" + getForegroundSamplingInterval() + ", backgroundCoverageSamplingInterval=" + getBackgroundSamplingInterval() +
                ", reportingPeriodicity=" + getReportingPeriodicity() + ", connectionTestSettings=" + connectionTestSettings +
                ", gameCacheRefresh=" + getGameCacheRefresh() + ", gamePingsPerServer=" + getGamePingsPerServer() + ", gameServersCache=" + getGameServersCache() +
                ", gameTimeoutTimer=" + getGameTimeoutTimer() + ", backgroundGamePeriodicity=" + getBackgroundGamePeriodicity() +
                ", backgroundGameReportingPeriodicity=" + getBackgroundGameReportingPeriodicity() + ", foregroundGameMeasurement=" + getForegroundGameMeasurement() +
                ", backgroundGameMeasurement=" + getBackgroundGameMeasurement() + ", connectionTestVideoUrl=" + getConnectionTestVideoUrl() +
                ", connectionTestVideoTimeout=" + getConnectionTestVideoTimeout() + ", connectionTestVideoScore=" + getConnectionTestVideoScore() +
                ", connectionTestPageLoadUrl=" + getConnectionTestPageLoadUrl() + ", connectionTestPageLoadTimeout=" + getConnectionTestPageLoadTimeout() +
                ", connectionTestPageLoadScore=" + getConnectionTestPageLoadScore() + ")";
    }
}
