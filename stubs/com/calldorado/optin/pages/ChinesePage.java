package com.calldorado.optin.pages;

/**
 * Stand-in for the name of the Calldorado opt-in library's ChinesePage, which this app's opt-in does not
 * show; PreferencesManager's screen order names it.
 */
public class ChinesePage {
    public static final String TAG = "ChinesePage";
}
