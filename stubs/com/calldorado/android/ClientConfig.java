package com.calldorado.android;

import android.content.Context;

import com.calldorado.Calldorado;
import com.calldorado.data.RecordStore;
import com.calldorado.data.Search;

import org.json.JSONException;

import java.util.Map;

/**
 * Stand-in for the Calldorado SDK's client config: it keeps the last caller searches and says
 * whether to ask the user again for the opt-in, which it does while the terms are not accepted.
 */
public class ClientConfig {

    final Context context;
    private RecordStore recordStore;

    ClientConfig(Context context) {
        this.context = context;
    }

    public void saveSearch(Search search, String from) {
        try {
            context.getSharedPreferences("calldorado_searches", Context.MODE_PRIVATE).edit()
                    .putString("last_search", Search.toJson(search).toString())
                    .putString("last_search_from", from)
                    .apply();
        } catch (JSONException e) {
            DebugLog.error("ClientConfig", e.getMessage());
        }
    }

    /** This app's client id, made once. */
    public String getClid() {
        android.content.SharedPreferences prefs = context.getSharedPreferences("calldorado_client", Context.MODE_PRIVATE);
        String clid = prefs.getString("clid", null);
        if (clid == null) {
            clid = java.util.UUID.randomUUID().toString();
            prefs.edit().putString("clid", clid).apply();
        }
        return clid;
    }

    public synchronized RecordStore getRecordStore() {
        return recordStore;
    }

    public synchronized void setRecordStore(RecordStore recordStore) {
        this.recordStore = recordStore;
    }

    /** This app's value in the snapshot of the apps that carry the SDK. */
    public void setOwnValue(String value) {
        context.getSharedPreferences("calldorado_client", Context.MODE_PRIVATE).edit().putString("own_value", value).apply();
    }

    public void setFirstPackageName(String packageName) {
        context.getSharedPreferences("calldorado_client", Context.MODE_PRIVATE).edit().putString("first_package", packageName).apply();
    }

    private android.content.SharedPreferences settings() {
        return context.getSharedPreferences("calldorado_client", Context.MODE_PRIVATE);
    }

    private boolean flag(String key) {
        return settings().getBoolean(key, false);
    }

    private void flag(String key, boolean value) {
        settings().edit().putBoolean(key, value).apply();
    }

    public boolean isDebugConfig() {
        return flag("debug_config");
    }

    public void setDebugConfig(boolean debugConfig) {
        flag("debug_config", debugConfig);
    }

    public boolean isSupportEmailEnabled() {
        return flag("support_email_enabled");
    }

    public void setSupportEmail(boolean enabled, String email) {
        settings().edit().putBoolean("support_email_enabled", enabled).putString("support_email", email).apply();
    }

    public boolean isStaging() {
        return flag("staging");
    }

    public void setStaging(boolean staging) {
        flag("staging", staging);
    }

    public void setStatsUrl(String statsUrl) {
        settings().edit().putString("stats_url", statsUrl).apply();
    }

    public void setConfigLoaded(boolean loaded) {
        flag("config_loaded", loaded);
    }

    public boolean isDemoMode() {
        return flag("demo_mode");
    }

    public void setDemoMode(boolean demoMode) {
        flag("demo_mode", demoMode);
    }

    public void setDebugTime(long debugTime) {
        settings().edit().putLong("debug_time", debugTime).apply();
    }

    public boolean isDelayedResponse() {
        return flag("delayed_response");
    }

    public void setDelayedResponse(boolean delayedResponse) {
        flag("delayed_response", delayedResponse);
    }

    /** The package of the first app on the device that carried the SDK: this one, here. */
    public String getInstallProtectionValue() {
        return settings().getString("install_protection", context.getPackageName());
    }

    /** The third parties' switches on the SDK's server, which is not rebuilt: none is switched on. */
    public boolean getTutelaServerSwitch() {
        return flag("tutela_server_switch");
    }

    public boolean getTenjinServerSwitch() {
        return flag("tenjin_server_switch");
    }

    public boolean getP3ServerSwitch() {
        return flag("p3_server_switch");
    }

    /** The third-party conditions the user accepted, separated by commas. */
    public String getAcceptedConditions() {
        return settings().getString("accepted_conditions", "");
    }

    public String getTutelaCondition() {
        return "tutela";
    }

    public String getTenjinCondition() {
        return "tenjin";
    }

    public String getP3Condition() {
        return "p3";
    }

    public int getFanLayout() {
        return settings().getInt("fan_layout", 0);
    }

    public void setFanLayout(int fanLayout) {
        settings().edit().putInt("fan_layout", fanLayout).apply();
    }

    public int getFanZone() {
        return settings().getInt("fan_zone", 0);
    }

    public void setFanZone(int fanZone) {
        settings().edit().putInt("fan_zone", fanZone).apply();
    }

    @Override
    public String toString() {
        return "ClientConfig" + new java.util.TreeMap<>(settings().getAll());
    }

    public boolean isReoptinEnabled() {
        Map<Calldorado.Condition, Boolean> conditions = Calldorado.a(context);
        return !(conditions.get(Calldorado.Condition.EULA) && conditions.get(Calldorado.Condition.PRIVACY_POLICY));
    }
}
