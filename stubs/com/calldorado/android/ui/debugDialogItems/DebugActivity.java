package com.calldorado.android.ui.debugDialogItems;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.calldorado.android.ui.debugDialogItems.debugFragments.ServerFragment;

/**
 * Stand-in for the Calldorado SDK's debug screen: it shows the server settings page.
 */
public class DebugActivity extends AppCompatActivity {

    /** Whether the debug screen is bound to the ad loading service. */
    public static boolean serviceBound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, ServerFragment.newInstance()).commit();
        }
    }
}
