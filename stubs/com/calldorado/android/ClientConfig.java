package com.calldorado.android;

import android.content.Context;

import com.calldorado.Calldorado;
import com.calldorado.data.Search;

import org.json.JSONException;

import java.util.Map;

/**
 * Stand-in for the Calldorado SDK's client config: it keeps the last caller searches and says
 * whether to ask the user again for the opt-in, which it does while the terms are not accepted.
 */
public class ClientConfig {

    final Context context;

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

    public boolean isReoptinEnabled() {
        Map<Calldorado.Condition, Boolean> conditions = Calldorado.a(context);
        return !(conditions.get(Calldorado.Condition.EULA) && conditions.get(Calldorado.Condition.PRIVACY_POLICY));
    }
}
