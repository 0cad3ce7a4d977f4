package com.calldorado.util.third_party;

import android.content.Context;

/**
 * Stand-in for the Calldorado SDK's hook that deletes the user's data in an app's third parties.
 */
public abstract class CalldoradoThirdPartyCleaner {

    protected static final String TAG = "ThirdPartyCleaner";

    public abstract void doCleaningWork(Context ctx, ThirdPartyListener listener);
}
