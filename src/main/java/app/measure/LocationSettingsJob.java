/*
 * Relays location setting changes as trigger data source updates. Setting a listener subscribes
 * this object to the location settings repository, and clearing it unsubscribes. While subscribed,
 * each change callback calls notifyListener, inherited from BaseTriggerDataSource, so the trigger
 * can re-evaluate.
 */
package app.measure;

import kotlin.jvm.internal.Intrinsics;

public final class LocationSettingsJob extends BaseTriggerDataSource implements LocationSettingsRepository.Listener {
    public final LocationSettingsRepository locationSettingsRepository;
    public TriggerDataSource.Listener listener;

    public LocationSettingsJob(LocationSettingsRepository locationSettingsRepository) {
        super();
        Intrinsics.checkNotNullParameter(locationSettingsRepository, "locationSettingsRepository");
        this.locationSettingsRepository = locationSettingsRepository;
    }

    @Override
    public void onLocationSettingsChanged(LocationSettings locationSettings) {
        Intrinsics.checkNotNullParameter(locationSettings, "locationSettings");
        new StringBuilder("Location enabled state changed to ").append(locationSettings.locationEnabled);
        notifyListener();
    }

    /**
     * Passing null removes this object from the repository's listeners; any non-null value adds it
     * again, even when a listener was already set.
     */
    @Override
    public void setListener(TriggerDataSource.Listener listener) {
        this.listener = listener;
        if (listener == null) {
            this.locationSettingsRepository.removeListener(this);
        } else {
            this.locationSettingsRepository.addListener(this);
        }
    }

    @Override
    public TriggerDataSource.Listener getListener() {
        return this.listener;
    }
}
