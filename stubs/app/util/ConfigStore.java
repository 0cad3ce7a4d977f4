package app.util;

import com.calldorado.data.PackageSnapshot;

/**
 * Stand-in for the SDK's config store: the newest snapshot of the apps that carry the SDK.
 */
public class ConfigStore {

    private PackageSnapshot snapshot;

    public synchronized PackageSnapshot getSnapshot() {
        return snapshot;
    }

    public synchronized void setSnapshot(PackageSnapshot snapshot) {
        this.snapshot = snapshot;
    }
}
