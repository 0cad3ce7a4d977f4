/*
 * Builds the third-party descriptors for the Calldorado opt-in library and stores the user's EULA
 * and privacy-policy answers. Each factory creates a ThirdParty named after a ThirdPartyConstants
 * provider, with consent id 0, both acceptance flags false, the same three legal URLs, a
 * per-provider version string and the current time as its timestamp.
 */
package com.email.email.helper;

import android.content.Context;

import com.calldorado.optin.PreferencesManager;
import com.calldorado.optin.ThirdPartyConstants;
import com.calldorado.optin.lists.ThirdPartyList;
import com.calldorado.optin.model.Acceptance;
import com.calldorado.optin.model.ThirdParty;
import com.calldorado.optin.model.Urls;

public class ThirdPartyProviders {

    private static ThirdParty createElnezoParty() {
        ThirdParty elnezoParty = new ThirdParty();
        // The entry name is the enum's toString, so it follows the provider constant rather than a
        // separate literal.
        elnezoParty.setName(ThirdPartyConstants.Providers.ELNEZO.toString());
        elnezoParty.setConsentId(0);
        elnezoParty.setAcceptance(new Acceptance(false, false));
        elnezoParty.setUrls(new Urls("https://legal.calldorado.com/privacy-policy/v1/", "https://legal.calldorado.com/usage-and-privacy-terms/v1/", "https://legal.calldorado.com/privacy-policy/#transfer-of-data"));
        elnezoParty.setVersion("6.2.1");
        // The timestamp is the time the list is built, so each buildThirdPartyList call gives
        // fresh timestamps.
        elnezoParty.setTimestamp(System.currentTimeMillis());
        return elnezoParty;
    }

    /**
     * List order is RaltaTia, Elnezo, P3, Tutela. Anything that reads entries by position
     * depends on this order.
     */
    public static ThirdPartyList buildThirdPartyList(Context context) {
        ThirdPartyList list = new ThirdPartyList();
        list.add(createRaltaTiaParty());
        list.add(createElnezoParty());
        list.add(createP3Party(context));
        list.add(createTutelaParty());
        return list;
    }

    private static ThirdParty createRaltaTiaParty() {
        ThirdParty signalParty = new ThirdParty();
        // The RaltaTia entry uses the OPEN_SIGNAL constant, the same one ThirdPartyManager and
        // ProviderConfig use for RaltaTia.
        signalParty.setName(ThirdPartyConstants.Providers.OPEN_SIGNAL.toString());
        signalParty.setConsentId(0);
        signalParty.setAcceptance(new Acceptance(false, false));
        signalParty.setUrls(new Urls("https://legal.calldorado.com/privacy-policy/v1/", "https://legal.calldorado.com/usage-and-privacy-terms/v1/", "https://legal.calldorado.com/privacy-policy/#transfer-of-data"));
        signalParty.setVersion("78.5.6");
        signalParty.setTimestamp(System.currentTimeMillis());
        return signalParty;
    }

    private static ThirdParty createP3Party(Context context) {
        ThirdParty p3Party = new ThirdParty();
        p3Party.setName(ThirdPartyConstants.Providers.P3.toString());
        p3Party.setConsentId(0);
        p3Party.setAcceptance(new Acceptance(false, false));
        p3Party.setUrls(new Urls("https://legal.calldorado.com/privacy-policy/v1/", "https://legal.calldorado.com/usage-and-privacy-terms/v1/", "https://legal.calldorado.com/privacy-policy/#transfer-of-data"));
        p3Party.setVersion("20190802193258");
        p3Party.setTimestamp(System.currentTimeMillis());
        return p3Party;
    }

    /**
     * agreeEula is stored as the EULA acceptance and agreePp as the privacy policy one. Swapping
     * the arguments swaps what is stored.
     */
    public static void saveConsent(Context context, boolean agreeEula, boolean agreePp) {
        // Each call overwrites both stored flags, so passing false clears an earlier acceptance.
        PreferencesManager prefs = PreferencesManager.getInstance(context);

        prefs.setOptinEulaAccepted(agreeEula);
        prefs.setOptinPpAccepted(agreePp);
    }

    private static ThirdParty createTutelaParty() {
        ThirdParty tutela = new ThirdParty();
        // TUTELA and P3 have no case in ProviderConfig.forProvider, so any enable lookup for them
        // reads the RaltaTia keys.
        tutela.setName(ThirdPartyConstants.Providers.TUTELA.toString());
        tutela.setConsentId(0);
        tutela.setAcceptance(new Acceptance(false, false));
        tutela.setUrls(new Urls("https://legal.calldorado.com/privacy-policy/v1/", "https://legal.calldorado.com/usage-and-privacy-terms/v1/", "https://legal.calldorado.com/privacy-policy/#transfer-of-data"));
        tutela.setVersion("1.0");
        tutela.setTimestamp(System.currentTimeMillis());
        return tutela;
    }

}
