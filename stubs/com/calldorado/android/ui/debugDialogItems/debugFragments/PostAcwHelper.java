package com.calldorado.android.ui.debugDialogItems.debugFragments;

import android.content.Context;

/**
 * Stand-in for the Calldorado SDK's switch of the new aftercall layout.
 */
public class PostAcwHelper {

    private static PostAcwHelper instance;

    private final Context context;

    private PostAcwHelper(Context context) {
        this.context = context;
    }

    public static synchronized PostAcwHelper getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PostAcwHelper(context.getApplicationContext());
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        context.getSharedPreferences("calldorado_debug", Context.MODE_PRIVATE).edit().putBoolean("new_aftercall_layout", enabled).apply();
    }
}
