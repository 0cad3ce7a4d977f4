package app.measure;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the RaltaTia SDK's app information: the host app's version code, 0 when unknown.
 */
public final class AppInfo {

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
