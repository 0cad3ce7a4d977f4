/*
 * Network type values: 2G to 5G, IWLAN and UNKNOWN; the Companion holds no members.
 */
package com.raltatia.sdk.domain.network;

public enum NetworkType {
    TWO_G,
    THREE_G,
    FOUR_G,
    FIVE_G,
    IWLAN,
    UNKNOWN;
    public static final Companion Companion = new Companion();

    public static final class Companion {

    }
}
