/*
 * Performs the third-party data deletion requested through the Calldorado cleaner. It delegates to
 * ThirdPartyManager.deleteUserData and maps its single boolean result to listener.onAllDone or
 * onAllFail.
 */
package com.email.email.helper;

import android.content.Context;
import android.util.Log;

import com.calldorado.util.third_party.CalldoradoThirdPartyCleaner;
import com.calldorado.util.third_party.ThirdPartyListener;
import com.elnezo.cuebiqsdk.ElnezoSDK;
import com.email.email.R;

public class DataDeletionCleaner extends CalldoradoThirdPartyCleaner {

    @Override
    public void doCleaningWork(Context ctx, ThirdPartyListener listener) {

        Log.d(TAG, "doCleaningWork: ");

        ThirdPartyManager.deleteUserData(ctx, new ThirdPartyManager.DeletionCallback() {
            @Override
            public void onDeleted(boolean deleted) {
                Log.d(TAG, "deleteSuccesfull: "+deleted);

                if (deleted) {
                    // On success, Elnezo consent is reported as withdrawn through the SETTINGS
                    // flow before onAllDone.
                    ElnezoSDK.userUpdatedConsentGranting(ctx, false, ElnezoSDK.RegulationConsentFlow.SETTINGS, ctx.getResources().getString(R.string.cdo_delete_data_string));
                    listener.onAllDone();
                } else {
                    // Any failure, including a failed TrackingManager clear, ends here without
                    // changing the Elnezo consent.
                    listener.onAllFail();
                }

            }
        });



    }

}
