package com.calldorado.optin;

/**
 * Stand-in for the Calldorado opt-in library's callback: consent given (a), a screen shown (b),
 * the opt-in ended (c) and a third party's answer (d).
 */
public abstract class OptinCallback {

    public enum Screens {
        WELCOME_SCREEN, LOCATION_SCREEN, CHINESE_SCREEN, OVERLAY_SCREEN
    }

    public enum Status {
        ACCEPTED, DECLINED
    }

    public void a() {
    }

    public void b(Screens screens) {
    }

    public void c() {
    }

    public void d(String providerName, Status status) {
    }
}
