package com.calldorado.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calldorado.Calldorado;
import com.calldorado.util.third_party.CalldoradoThirdPartyCleaner;
import com.calldorado.util.third_party.ThirdPartyListener;

/**
 * Stand-in for the Calldorado SDK's settings screen: it lists the stored settings toggles and
 * offers the data deletion that the real screen offers. Deleting asks the app for its cleaner
 * with the local broadcast CLEANER_CLASS_SET_IT_ACTION, runs it and shows whether it succeeded.
 */
public class SettingsActivity extends Activity {

    public static final String CLEANER_ACTION = "CLEANER_CLASS_SET_IT_ACTION";

    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView toggles = new TextView(this);
        toggles.setText("Settings: " + Calldorado.getSettingsToggles(this));
        Button delete = new Button(this);
        delete.setText("Delete my data");
        delete.setOnClickListener(v -> deleteData());
        status = new TextView(this);
        layout.addView(toggles);
        layout.addView(delete);
        layout.addView(status);
        setContentView(layout);
    }

    private void deleteData() {
        LocalBroadcastManager.getInstance(this).sendBroadcastSync(new Intent(CLEANER_ACTION));
        CalldoradoThirdPartyCleaner cleaner = Calldorado.getThirdPartyCleaner();
        if (cleaner == null) {
            status.setText("Data deletion failed");
            return;
        }
        status.setText("Deleting your data…");
        cleaner.doCleaningWork(getApplicationContext(), new ThirdPartyListener() {
            @Override
            public void onAllDone() {
                runOnUiThread(() -> status.setText("Your data was deleted"));
            }

            @Override
            public void onAllFail() {
                runOnUiThread(() -> status.setText("Data deletion failed"));
            }
        });
    }
}
