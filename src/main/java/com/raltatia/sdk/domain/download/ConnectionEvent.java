/*
 * Kinds of connectivity change: cellular state, Wi-Fi state, Wi-Fi on/off.
 */
package com.raltatia.sdk.domain.download;

public enum ConnectionEvent {
    CELLULAR_CONNECTED_STATE_UPDATED,
    WIFI_CONNECTED_STATE_UPDATED,
    WIFI_ON_OFF
}
