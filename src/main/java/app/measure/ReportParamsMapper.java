/*
 * Converts a DeviceReport into a flat HashMap with upper-case keys for reporting. Any other
 * argument type makes the cast throw ClassCastException. The version, config, time and cohort
 * fields are always put, even when null, since HashMap accepts null values. The permission and
 * player-version fields go through MapUtils.putIfNotNull.
 */
package app.measure;

import java.util.HashMap;

public final class ReportParamsMapper implements Converter {

    @Override
    public Object convert(Object obj) {
        DeviceReport input = (DeviceReport) obj;
        HashMap<String, Object> fields = new HashMap<>();

        fields.put("COHORT_ID", input.cohortId);
        fields.put("APP_VRS_CODE", input.appVersionCode);
        fields.put("DC_VRS_CODE", input.dcVersionCode);
        fields.put("DB_VRS_CODE", input.dbVersionCode);
        fields.put("ANDROID_VRS", input.androidVersion);
        fields.put("ANDROID_SDK", input.androidSdk);
        fields.put("CLIENT_VRS_CODE", input.clientVersionCode);
        fields.put("REPORT_CONFIG_REVISION", input.reportConfigRevision);
        fields.put("REPORT_CONFIG_ID", input.reportConfigId);
        fields.put("CONFIG_HASH", input.configHash);
        fields.put("TIME", input.time);
        // The boolean is stored as a number: roaming gives 1, and not roaming gives 0.
        fields.put("NETWORK_ROAMING", input.networkRoaming ? 1 : 0);
        MapUtils.putIfNotNull(fields, "PM_READ_PHONE_STATE", input.readPhoneStatePermission);
        MapUtils.putIfNotNull(fields, "PM_ACCESS_FINE_LOCATION", input.fineLocationPermission);
        MapUtils.putIfNotNull(fields, "PM_ACCESS_COARSE_LOCATION", input.coarseLocationPermission);
        MapUtils.putIfNotNull(fields, "PM_ACCESS_BACKGROUND_LOCATION", input.backgroundLocationPermission);
        MapUtils.putIfNotNull(fields, "EXOPLAYER_VERSION", input.exoplayerVersion);

        return fields;
    }
}
