/*
 * Supported media players, each tied to the fully qualified class name of its player class.
 */
package com.raltatia.sdk.data.task.player;

public enum PlayerType {
    EXOPLAYER("com.google.android.exoplayer2.SimpleExoPlayer");

    private final String className;
    PlayerType(String className) {
        this.className = className;
    }

    public final String getClassName() {
        return className;
    }
}
