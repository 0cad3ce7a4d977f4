/*
 * Answers permission queries for the app Context in two forms. Boolean checks go through
 * checkPermission, which returns null when deviceSdk reports a version below Android M. Int
 * statuses go through ContextCompat and are never null. Background-location queries add a second
 * gate and return null below Android Q, where that permission does not exist. So callers of the
 * Boolean forms must handle three values: granted, denied and null for not applicable.
 */
package app.measure;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public final class PermissionChecker implements PermissionsProvider {
    public final Context context;
    public final DeviceSdkInfo deviceSdk;

    public PermissionChecker(Context context, DeviceSdkInfo deviceSdk) {
        this.context = context;
        this.deviceSdk = deviceSdk;
    }

    /**
     * Null here means the platform is below Q, not that the permission was denied.
     */
    @SuppressLint("InlinedApi")
    @Override
    public Boolean isBackgroundLocationGranted() {
        return this.deviceSdk.isAndroidQOrAbove() ?
                this.checkPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) :
                null;
    }

    @Override
    public Boolean isNetworkStatePermitted() {
        return this.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE);
    }

    @SuppressLint("InlinedApi")
    @Override
    public Integer getBackgroundLocationStatus() {
        return this.deviceSdk.isAndroidQOrAbove() ?
                this.checkPermissionStatus(Manifest.permission.ACCESS_BACKGROUND_LOCATION) :
                null;
    }

    @Override
    public int getPhoneStateStatus() {
        return this.checkPermissionStatus(Manifest.permission.READ_PHONE_STATE);
    }

    @Override
    public Boolean isCoarseLocationGranted() {
        return this.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Override
    public Boolean isPhoneStateGranted() {
        return this.checkPermission(Manifest.permission.READ_PHONE_STATE);
    }

    @Override
    public int getCoarseLocationStatus() {
        return this.checkPermissionStatus(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Override
    public Boolean isFineLocationGranted() {
        return this.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Before M both checks return null, so the method returns true. From M onward it needs coarse
     * or fine: coarse denied with fine granted still gives true.
     */
    @Override
    public boolean hasLocationPermission() {
        if (this.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == null &&
                this.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION) == null) {
            return true;
        } else {
            return (Boolean.TRUE.equals(this.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) ||
                    Boolean.TRUE.equals(this.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)));
        }
    }

    /**
     * Uses the int status rather than checkPermission, so it gives a plain true or false on every
     * Android version.
     */
    @Override
    public boolean isWifiStatePermitted() {
        return this.checkPermissionStatus(Manifest.permission.ACCESS_WIFI_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public int getFineLocationStatus() {
        return this.checkPermissionStatus(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Context.checkSelfPermission exists only from API 23, so the SDK gate keeps it from running
     * on older versions and returns null there.
     */
    @SuppressLint("NewApi")
    public final Boolean checkPermission(String permission) {
        return this.deviceSdk.isAndroidMOrAbove()
                ? this.context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
                : null;
    }

    /**
     * ContextCompat handles older versions itself and returns PERMISSION_GRANTED or
     * PERMISSION_DENIED, so no SDK gate is needed.
     */
    @SuppressLint("NewApi")
    public final int checkPermissionStatus(String permission) {
        return ContextCompat.checkSelfPermission(this.context, permission);
    }
}
