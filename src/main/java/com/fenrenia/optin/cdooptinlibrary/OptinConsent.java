package com.fenrenia.optin.cdooptinlibrary;

/**
 * Relays each answer of the Optin screen to the callback that started it.
 */
public class OptinConsent {

    public static OptinConsent instance;

    private final b callback;

    OptinConsent(b callback) {
        this.callback = callback;
    }

    public void onOptinCreated() {
        callback.a();
    }

    public void setAccepted(boolean accepted) {
        callback.e(accepted);
    }

    public void setPhoneStateGranted(boolean granted) {
        callback.a(granted);
    }

    public void setContactsGranted(boolean granted) {
        callback.b(granted);
    }

    public void setLocationGranted(boolean granted) {
        callback.c(granted);
    }

    public void setCallLogGranted(boolean granted) {
        callback.d(granted);
    }

    public void setOptinActive(boolean active) {
        if (!active) {
            callback.f(true);
        }
    }
}
