package com.calldorado.optin.pages;

/**
 * Stand-in for the name of the Calldorado opt-in library's WelcomePage, which this app's opt-in does not
 * show; PreferencesManager's screen order names it.
 */
public class WelcomePage {
    public static final String TAG = "WelcomePage";
}
