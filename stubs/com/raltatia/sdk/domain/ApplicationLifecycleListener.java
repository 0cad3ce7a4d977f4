package com.raltatia.sdk.domain;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Stand-in for the RaltaTia SDK's app lifecycle listener: it logs the app's lifecycle, by which
 * the real one times its measurements.
 */
public class ApplicationLifecycleListener implements LifecycleEventObserver {

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        Log.d("RaltaTia", "app lifecycle: " + event);
    }
}
