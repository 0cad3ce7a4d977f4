/*
 * Decides whether data collection may run by gathering every reason it is blocked rather than
 * stopping at the first. canCollect runs a fixed sequence of checks: startup requirements, OS
 * location permission, the publisher's switch, coverage status, GDPR consent and ad opt-out. It
 * returns the list of reasons, which is empty when collection is allowed. canStartSDK covers the
 * startup requirements alone: a context, stored preferences and a minimum OS version from
 * settings. setGDPRPreference can replace the preferences later, and both methods read whichever
 * one is current.
 */
package com.elnezo.cuebiqsdk.utils;

import android.content.Context;

import com.elnezo.cuebiqsdk.ElnezoSDKImpl;
import com.elnezo.cuebiqsdk.coverage.CoverageFlow;
import com.elnezo.cuebiqsdk.coverage.CoverageRepository;
import com.elnezo.cuebiqsdk.gdpr.GDPRManager;
import com.elnezo.cuebiqsdk.gdpr.GDPRSharedPref;
import com.elnezo.cuebiqsdk.model.config.Settings;
import com.elnezo.cuebiqsdk.sdk2.GlobalKt;

import java.util.ArrayList;
import java.util.List;

public class CanCollectCheck {
    private final Context context;
    private GDPRSharedPref gdprSharedPref;
    private final Settings settings;
    private final GDPRManager gdprManager;
    private int currentOSVersion;

    public CanCollectCheck(Context context, Settings settings, GDPRManager gdprManager, GDPRSharedPref gdprSharedPref, int currentOSVersion) {
        this.context = context;
        this.settings = settings;
        this.gdprManager = gdprManager;
        this.gdprSharedPref = gdprSharedPref;
        this.currentOSVersion = currentOSVersion;
    }

    /**
     * Each failed check adds one reason, in a fixed order. For example, a device with missing
     * permission and closed coverage yields [DueToMissingLocationPermission, DueToCoverageClosed].
     */
    public List<CollectionDisableReason> canCollect(CoverageRepository coverageRepository) {

        List<CollectionDisableReason> reasons = new ArrayList<>();
        if (!canStartSDK()) {
            reasons.add(CollectionDisableReason.DueToBasicRequirements);
        }

        // The permission check and the OS version come from the global current environment, not
        // from the currentOSVersion field given to the constructor.
        Boolean isOSPermissionGranted = GlobalKt.getCurrent().getCheckOSPermissionGranted().invoke(GlobalKt.getCurrent().getOsVersion().invoke());

        if (!isOSPermissionGranted) {
            ElnezoSDKImpl.log("CanCollectCheck -> OS permission disabled");
            reasons.add(CollectionDisableReason.DueToMissingLocationPermission);
        }

        // Null preferences skip this check here, because canStartSDK already reports that case as
        // DueToBasicRequirements.
        if (gdprSharedPref != null && !gdprSharedPref.retrievePublisherEnableCollection()) {
            ElnezoSDKImpl.log("CanCollectCheck -> publisher disabled collection.");
            reasons.add(CollectionDisableReason.DueToPublisherDisableCollection);
        }

        // Any status other than CHECKED, including one not yet checked, blocks collection.
        if (coverageRepository.getCoverageStatus() != CoverageFlow.CoverageStatus.CHECKED) {
            ElnezoSDKImpl.log("CanCollectCheck -> Coverage is closed or unchecked.");
            reasons.add(CollectionDisableReason.DueToCoverageClosed);
        }

        if (!gdprManager.canCollect()) {
            ElnezoSDKImpl.log("CanCollectCheck -> GDPR not compliant, stop tracking.");
            reasons.add(CollectionDisableReason.DueToPrivacy);
        }

        if (Utils.isOptedOut(settings, gdprSharedPref)) {
            ElnezoSDKImpl.log("CanCollectCheck -> device is in OptOut from interest-based " +
                "advertising, stop tracking.");
            reasons.add(CollectionDisableReason.DueToOptedOut);
        }

        return reasons;
    }

    public boolean canStartSDK() {
        if (context == null) {
            ElnezoSDKImpl.log("CanCollectCheck -> SDK has null context.");
            return false;
        }

        if (gdprSharedPref == null) {
            ElnezoSDKImpl.log("CanCollectCheck -> preference is null.");
            return false;
        }

        // The settings value acts as the lowest allowed API level. With 19, a device at 18 fails
        // and one at 19 passes.
        if (currentOSVersion < settings.getAmvs()) {
            String warningMsg = "CanCollectCheck -> SDK can not collect cos ElnezoSDK works only on " +
                "Android API Level " + currentOSVersion + "+";
            ElnezoSDKImpl.log(warningMsg);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Replacing the preferences changes the result of later canCollect and canStartSDK calls.
     * Passing null makes canStartSDK return false.
     */
    public void setGDPRPreference(GDPRSharedPref preference) {
        this.gdprSharedPref = preference;
    }
}
