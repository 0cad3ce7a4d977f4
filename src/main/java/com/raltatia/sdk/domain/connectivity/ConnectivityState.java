/*
 * Connectivity status values: connected, disconnected or unknown.
 */
package com.raltatia.sdk.domain.connectivity;

public enum ConnectivityState {
    CONNECTED, DISCONNECTED, UNKNOWN
}
