package app.measure;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

/**
 * Stand-in for the RaltaTia SDK's process names: the name of this process and of the app's main
 * process, which Android names after the package.
 */
public final class ProcessIdProvider {

    private final Application application;

    public ProcessIdProvider(Application application) {
        this.application = application;
    }

    public boolean isAvailable() {
        return currentProcessName() != null;
    }

    public String mainProcessName() {
        return application.getPackageName();
    }

    public String currentProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager manager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}
