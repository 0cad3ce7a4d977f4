package com.raltatia.sdk.data.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;

/**
 * Stand-in for the RaltaTia SDK's task scheduling. The measurement tasks are not rebuilt: it keeps
 * whether the SDK's tasks may run and whether the start-up task is scheduled.
 */
public final class SdkTaskController {

    private static boolean initialised;
    private static boolean sdkEnabled;
    private static boolean startupTaskScheduled;

    public static synchronized void initialise(Context context, String apiConfigSecret) {
        initialised = true;
    }

    public static void addLifecycleListener(ProcessLifecycleOwner owner, LifecycleObserver listener) {
        // A lifecycle takes observers on the main thread only; the SDK may start from any thread.
        new Handler(Looper.getMainLooper()).post(() -> owner.getLifecycle().addObserver(listener));
    }

    public static void removeLifecycleListener(ProcessLifecycleOwner owner, LifecycleObserver listener) {
        new Handler(Looper.getMainLooper()).post(() -> owner.getLifecycle().removeObserver(listener));
    }

    public static synchronized void setSdkEnabled(Context context, boolean enabled) {
        sdkEnabled = enabled;
    }

    public static synchronized void scheduleStartupTask(Context context) {
        startupTaskScheduled = initialised && sdkEnabled;
        Log.d("RaltaTia", "startup task scheduled: " + startupTaskScheduled);
    }

    public static synchronized void stop(Context context) {
        startupTaskScheduled = false;
    }
}
