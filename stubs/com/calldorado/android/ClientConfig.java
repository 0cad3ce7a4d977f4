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

    public boolean isReoptinEnabled() {
        Map<Calldorado.Condition, Boolean> conditions = Calldorado.a(context);
        return !(conditions.get(Calldorado.Condition.EULA) && conditions.get(Calldorado.Condition.PRIVACY_POLICY));
    }
}
