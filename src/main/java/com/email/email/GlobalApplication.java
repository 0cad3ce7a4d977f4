/*
 * Sets up the application process: it enables multidex, starts Firebase, the consent helper and
 * the tracking manager, and registers a local broadcast receiver. On Android P and later,
 * processes other than the main one get their own WebView data directory.
 */
package com.email.email;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.calldorado.Calldorado;
import com.cellrebel.sdk.workers.TrackingManager;
import com.email.email.helper.ElnezoConsentHelper;
import com.email.email.helper.DataDeletionCleaner;
import com.google.firebase.FirebaseApp;

import java.util.List;

public class GlobalApplication extends MultiDexApplication {

    /**
     * Each local broadcast with the CLEANER_CLASS_SET_IT_ACTION action passes the receiving
     * context and a new DataDeletionCleaner to Calldorado.o.
     */
    private BroadcastReceiver cleanerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Calldorado.o(context, new DataDeletionCleaner());
        }
    };


    /**
     * Finds this process's name by matching its pid among the running processes. Returns null when
     * that list is unavailable or holds no match.
     */
    public static String getCurrentProcessName(Context context) {
        ActivityManager manager =
                (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Multidex is installed here, before onCreate runs code that may live in secondary dex
        // files.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        FirebaseApp.initializeApp(this);

        // Registered through LocalBroadcastManager, so only broadcasts sent within this app
        // through that manager reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(cleanerReceiver, new IntentFilter("CLEANER_CLASS_SET_IT_ACTION"));

        ElnezoConsentHelper.initElnezo(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The main process is named after the package, so it keeps the default directory.
            String processName =
                    getCurrentProcessName(this);

            // WebView data directories cannot be shared between processes. An unknown process
            // keeps the default directory.
            if (processName != null && !getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }

        TrackingManager.init(this, "YOUR_TRACKING_CLIENT_KEY");
    }
}
