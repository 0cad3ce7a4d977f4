package com.raltatia.sdk.domain;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Stand-in for the RaltaTia SDK's app lifecycle listener: it follows whether the app is in the
 * foreground, where the real one would time its measurements.
 */
public class ApplicationLifecycleListener implements LifecycleEventObserver {

    private volatile boolean inForeground;

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START) inForeground = true;
        if (event == Lifecycle.Event.ON_STOP) inForeground = false;
        Log.d("RaltaTia", "app lifecycle: " + event);
    }

    public boolean isInForeground() {
        return inForeground;
    }
}
