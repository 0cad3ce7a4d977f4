package com.calldorado.optin;

/**
 * Stand-in for the Calldorado opt-in library's third-party names.
 */
public class ThirdPartyConstants {

    public enum Providers {
        ELNEZO, OPEN_SIGNAL, P3, TUTELA
    }
}
