/*
 * Both methods rebuild the consent state from default shared preferences on each call. The
 * accepted_key value combined with OptinApi.Legality.b gives the accepted flag, and flow_key picks
 * the regulation flow and its consent text. The results go into static fields that every call
 * overwrites, so they reflect only the latest call.
 */
package com.email.email.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.calldorado.optin.OptinApi;
import com.elnezo.cuebiqsdk.ElnezoSDK;
import com.email.email.R;

/**
 * Reports the stored consent state to ElnezoSDK. initElnezo reports only a granted consent;
 * updateElnezo reports either state.
 */
public class ElnezoConsentHelper {


    /**
     * Preference keys read by both methods. A missing accepted_key reads as false, and a missing
     * flow_key reads as 0, which selects CONSENT_NOTICE.
     */
    public static String flowKey = "flow_key";
    public static String acceptedKey = "accepted_key";
    private static int consentFlow;
    private static boolean consentAccepted;
    private static String consentText;
    private static SharedPreferences prefs;


    //Sends a consent update only if the consent was already accepted.
    public static void initElnezo(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // The stored acceptance is forced to false whenever OptinApi.Legality.b returns true; for
        // example, stored true with b returning true gives false.
        consentAccepted = prefs.getBoolean(acceptedKey, false) && !OptinApi.Legality.b(context);

        consentFlow = prefs.getInt(flowKey, 0);

        ElnezoSDK.RegulationConsentFlow regFlow;
        // Mapping: 1 gives EXPANSION_NOTICE with OptinApi.a text, 2 gives SETTINGS with the
        // delete-data string, and any other value, including the default 0, gives CONSENT_NOTICE
        // with OptinApi.b text.
        switch (consentFlow) {
            case 1:
                regFlow = ElnezoSDK.RegulationConsentFlow.EXPANSION_NOTICE;
                consentText = OptinApi.a(context);
                break;
            case 2:
                regFlow = ElnezoSDK.RegulationConsentFlow.SETTINGS;
                consentText = context.getResources().getString(R.string.cdo_delete_data_string);
                break;
            default:
                regFlow = ElnezoSDK.RegulationConsentFlow.CONSENT_NOTICE;
                consentText = OptinApi.b(context);
        }

        Log.d("ElnezoInitClass", "initElnezo: consent flow = " + consentFlow);
        Log.d("ElnezoInitClass", "initElnezo: consent accepted = " + consentAccepted);
        Log.d("ElnezoInitClass", "initElnezo: consent text  = " + consentText);

        if(consentAccepted) {
            ElnezoSDK.userUpdatedConsentGranting(context, consentAccepted, regFlow, consentText);

        }

    }

    //Just sends a new consent update
    public static void updateElnezo(Context context) {
        // Same derivation as initElnezo, so a change to the flow mapping has to be made in both
        // methods.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        consentAccepted = prefs.getBoolean(acceptedKey, false) && !OptinApi.Legality.b(context);

        consentFlow = prefs.getInt(flowKey, 0);

        ElnezoSDK.RegulationConsentFlow regFlow;
        switch (consentFlow) {
            case 1:
                regFlow = ElnezoSDK.RegulationConsentFlow.EXPANSION_NOTICE;
                consentText = OptinApi.a(context);
                break;
            case 2:
                regFlow = ElnezoSDK.RegulationConsentFlow.SETTINGS;
                consentText = context.getResources().getString(R.string.cdo_delete_data_string);
                break;
            default:
                regFlow = ElnezoSDK.RegulationConsentFlow.CONSENT_NOTICE;
                consentText = OptinApi.b(context);
        }

        Log.d("ElnezoInitClass", "updateElnezo: consent flow = " + consentFlow);
        Log.d("ElnezoInitClass", "updateElnezo: consent accepted = " + consentAccepted);
        Log.d("ElnezoInitClass", "updateElnezo: consent text  = " + consentText);

        // Unlike initElnezo, this also sends a false flag, so a withdrawn or overridden consent is
        // reported too.
        ElnezoSDK.userUpdatedConsentGranting(context, consentAccepted , regFlow, consentText);
    }
}
