package com.fenrenia.optin.cdooptinlibrary;

/**
 * Answers of the opt-in screen, in the order OptinConsent relays them.
 */
public interface b {
    /** The opt-in screen was created. */
    void a();

    /** Phone state permission answered. */
    void a(boolean accepted);

    /** Contacts permission answered. */
    void b(boolean accepted);

    /** Location permission answered. */
    void c(boolean accepted);

    /** Call log permission answered. */
    void d(boolean accepted);

    /** Consent (EULA and privacy policy) answered. */
    void e(boolean accepted);

    /** The opt-in screen closed. */
    void f(boolean didFinishOptin);
}
