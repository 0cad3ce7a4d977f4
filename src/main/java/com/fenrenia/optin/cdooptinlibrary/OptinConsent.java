/*
 * Forwards each answer of the opt-in screen to the OptinListener given at construction, through a
 * static instance that OptinLauncher replaces on every start. Each setter passes its flag straight
 * to the matching callback; only setOptinActive filters, reporting finished with true when the
 * screen turns inactive and doing nothing when it turns active.
 */
package com.fenrenia.optin.cdooptinlibrary;

/**
 * Relays each answer of the Optin screen to the callback that started it.
 */
public class OptinConsent {

    public static OptinConsent instance;

    private final OptinListener callback;

    OptinConsent(OptinListener callback) {
        this.callback = callback;
    }

    public void onOptinCreated() {
        callback.onOptinShown();
    }

    public void setAccepted(boolean accepted) {
        callback.onEula(accepted);
    }

    public void setPhoneStateGranted(boolean granted) {
        callback.onPhoneState(granted);
    }

    public void setContactsGranted(boolean granted) {
        callback.onContacts(granted);
    }

    public void setLocationGranted(boolean granted) {
        callback.onLocation(granted);
    }

    public void setCallLogGranted(boolean granted) {
        callback.onCallLog(granted);
    }

    public void setOptinActive(boolean active) {
        if (!active) {
            callback.onOptinFinished(true);
        }
    }
}
