package com.calldorado.android.ad;

import android.content.Context;

/**
 * Stand-in for the Calldorado SDK's ad loading job (an ad service, not rebuilt): from API 26 it
 * takes the loads that AdLoadingService takes below it, and counts them the same way.
 */
public class AdLoadingJobService {

    public static void start(Context context, String from) {
        AdLoadingService.start(context, from);
    }
}
