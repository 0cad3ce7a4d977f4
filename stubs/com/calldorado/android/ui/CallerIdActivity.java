package com.calldorado.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.calldorado.data.Search;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Calldorado SDK's aftercall screen opened from a call reminder: it shows the
 * caller of the search it is given.
 */
public class CallerIdActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView caller = new TextView(this);
        caller.setPadding(48, 48, 48, 48);
        caller.setTextSize(22);
        try {
            Search search = Search.fromJson(new JSONObject(String.valueOf(getIntent().getStringExtra("search"))));
            caller.setText((search.getName() + " " + search.getPhone()).trim());
        } catch (JSONException e) {
            caller.setText("");
        }
        setContentView(caller);
    }
}
