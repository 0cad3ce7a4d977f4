package com.fenrenia.optin.cdooptinlibrary;

/**
 * Answers of the opt-in screen, in the order OptinConsent relays them.
 */
public interface OptinListener {
    /** The opt-in screen was created. */
    void onOptinShown();

    /** Phone state permission answered. */
    void onPhoneState(boolean accepted);

    /** Contacts permission answered. */
    void onContacts(boolean accepted);

    /** Location permission answered. */
    void onLocation(boolean accepted);

    /** Call log permission answered. */
    void onCallLog(boolean accepted);

    /** Consent (EULA and privacy policy) answered. */
    void onEula(boolean accepted);

    /** The opt-in screen closed. */
    void onOptinFinished(boolean didFinishOptin);
}
