package com.calldorado.android.ui.debugDialogItems.debugFragments;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Calldorado SDK's full-screen ad prompt (an ad service, not rebuilt): it keeps who
 * blocks it.
 */
public class FullScreenPrompt {

    private static FullScreenPrompt instance;

    private final Set<String> blockedBy = new HashSet<>();

    public static synchronized FullScreenPrompt getInstance(Context context) {
        if (instance == null) {
            instance = new FullScreenPrompt();
        }
        return instance;
    }

    public synchronized void openFullScreenBlocking(String by) {
        blockedBy.add(by);
    }

    public synchronized void closeFullScreenBlocking(String by) {
        blockedBy.remove(by);
    }
}
