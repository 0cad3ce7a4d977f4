package com.email.email.helper;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.calldorado.optin.OptinApi;
import com.calldorado.optin.ThirdPartyConstants;
import com.cellrebel.sdk.workers.TrackingManager;
import com.elnezo.cuebiqsdk.ElnezoSDK;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.raltatia.sdk.domain.RaltaTiaSdkKt;

import app.measure.api.model.listener.ForgetUserListener;

/**
 * Starts or stops each provider SDK based on remote config flags and the OptinApi.Legality checks.
 */
public class ThirdPartyManager {


    private static final String TAG = "ThirdPartyManager";

    public static boolean isProviderEnabled(Context context, ThirdPartyConstants.Providers provider) {

        // All four must hold: a non-null context, the remote flag on, Legality.c true and
        // Legality.b false. A null context returns false before any config lookup.
        return context != null && ProviderConfig.forProvider(provider).isEnabled() && OptinApi.Legality.c(context) && !OptinApi.Legality.b(context);
    }


    private static void checkElnezoConfiguration(Context ctx, String source) {

        boolean eligible = isProviderEnabled(ctx, ThirdPartyConstants.Providers.ELNEZO);
        Log.d(TAG, "checkElnezoConfiguration: conditionsAccepted = " + eligible);

        // Initialising needs API 17 or later and eligibility. The Legality.b check inside repeats
        // the one in isProviderEnabled.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 && eligible) {

            //Initialize Elnezo only when data selling is allowed
            if (!OptinApi.Legality.b(ctx)) {
                ElnezoSDK.initialize(ctx);
                Log.d(TAG, "checkElnezoConfiguration: initialize enableSDKCollection");
            } else {
                Log.d(TAG, "checkElnezoConfiguration: Data Selling is Disabled");
            }
        } else {
            Log.d(TAG, "checkElnezoConfiguration: disableSDKCollection");
        }

        //If elnezo is disabled or consent is not accepted disable collection
        if (OptinApi.Legality.b(ctx)) {
            Log.d(TAG, "checkElnezoConfiguration: Data Selling is Disabled");
        } else {
            ElnezoSDK.setDataCollectionEnabled(ctx, eligible);
            ElnezoConsentHelper.updateElnezo(ctx);
        }
    }

    private static void checkRaltaTiaConfiguration(Context ctx, String source) {

        boolean conditionsAccepted = isProviderEnabled(ctx, ThirdPartyConstants.Providers.OPEN_SIGNAL);

        Log.d(TAG, "checkRaltaTiaConfiguration: initialiseSdk");
        // Called on every run, before the eligibility branch and whatever the consent state.
        RaltaTiaSdkKt.init(ctx, "ZcOu4Bj19zuNLEJI9+hIz0eOFeJiTWYBLpTKkSMg/gblBR+tZuTtKgt7mf2FnRovLcu7WJHpqNMg/7zIaRjVUBopOW2y1HYTB+YTCHJgPz2V7Mb7maNRBQHWIT7KTntbIeLaoRaJYgumWp0N1VJjRuYAQvu+eQHQsN6j0Eh8XOBiFogXxIdpwfKaV3EXOy6XhT7frFtIAM/W/qpqL6UKuGPewmDXlEiEBAz3cUmWNj1zVknTAta09RErfKJOy9R4m/3EqUd9Zab5GjCjBtamMtL8V8n8nsA6kNjicy4izgrghHq8gLLVlfTiFOOn1FrrFzCo233LXV0tvqSH5wE3U/Vz0nlPtRlRR33iHhFM25FLvQpG/JJ0/tpF/C7YTvzuJyZv/LSPEaRGBlhh7ZKH2up40UQ4NrKfINc9Nvh6opQGjC09FLXhnSrKu3lZ84A5j8HQaFFbZwaeXVgfPOITqiXKa4yFPIycoc9aVHtShOhl5znFa0KSFyay8cop/HfiepYRVoha7itpaf0nIUh/uMVY5ZQUd3eUZQv77O2JWTE=");

        Log.d(TAG, "checkRaltaTiaConfiguration: conditionsAccepted = " + conditionsAccepted);
        if (conditionsAccepted) {
            // enable is called only when isSdkProcess is false and disable only when it is true, so repeated runs
            // do not repeat either call.
            if (!RaltaTiaSdkKt.isSdkProcess(ctx)) {
                Log.d(TAG, "checkRaltaTiaConfiguration: startDataCollection");
                RaltaTiaSdkKt.enable(ctx);
            }
        } else {
            Log.d(TAG, "checkRaltaTiaConfiguration: isInRaltaTiaProcess = " + RaltaTiaSdkKt.isSdkProcess(ctx));
            if (RaltaTiaSdkKt.isSdkProcess(ctx)) {
                Log.d(TAG, "checkRaltaTiaConfiguration: stopDataCollection");
                RaltaTiaSdkKt.disable(ctx);
            }
        }
    }

    public static void deleteUserData(Context ctx, DeletionCallback callback) {
        Log.d(TAG, "deleteUserData: ");

        // The callback fires once, after the forgetUser result and TrackingManager.clearUserData. A
        // failed clear reports false; otherwise result is reported while isSdkProcess is true, and true
        // when it is not.
        RaltaTiaSdkKt.forgetUser(ctx, new ForgetUserListener() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    // An exception from disable is swallowed so the clear still runs.
                    try {
                        RaltaTiaSdkKt.disable(ctx);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                TrackingManager.clearUserData(ctx, isClear -> {
                    if (isClear) {

                        if (RaltaTiaSdkKt.isSdkProcess(ctx)) {
                            callback.onDeleted(result);
                        } else {
                            callback.onDeleted(true);
                        }

                    } else {
                        callback.onDeleted(false);
                    }

                });

            }
        });
    }

    public interface DeletionCallback {
        void onDeleted(boolean success);
    }

    /**
     * Order is RaltaTia, Elnezo, CellRebel, then the daily alarm. The alarm is requested on
     * every call; registerAlarm skips it if it is already present.
     */
    public static void runThirdParties(Context context, String source) {
        Log.d(TAG, "runThirdparties started from: " + source);
        //using open signal third party.
        checkRaltaTiaConfiguration(context, source);
        //using elnezo third party.
        checkElnezoConfiguration(context, source);
        //using cellrebel third party.
        checkCellrebelConfiguration(context);
        //using daily active user alarm.
        DauAlarmScheduler.registerAlarm(context);
    }

    //handles CellRebel enabling and disabling
    public static void checkCellrebelConfiguration(Context context) {
        //eligible
        if (FirebaseRemoteConfig.getInstance().getBoolean("cellrebel_enable") && !OptinApi.Legality.b(context) && OptinApi.Legality.c(context)) {
            // Same consent checks as isProviderEnabled, but under the cellrebel_enable flag. When
            // not eligible, stopTracking is always called.
            TrackingManager.startTracking(context);
        } else {
            //disabled
            TrackingManager.stopTracking(context);
        }
    }

}
