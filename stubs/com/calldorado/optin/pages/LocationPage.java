package com.calldorado.optin.pages;

/**
 * Stand-in for the name of the Calldorado opt-in library's LocationPage, which this app's opt-in does not
 * show; PreferencesManager's screen order names it.
 */
public class LocationPage {
    public static final String TAG = "LocationPage";
}
