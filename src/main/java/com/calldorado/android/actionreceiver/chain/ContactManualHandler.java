/*
 * One link in a chain of intent handlers. For the contact-manual action it wraps the JSON extra in
 * a bundle and starts the communication service with it. Any other action, or a disabled link, is
 * passed to the next handler.
 */
package com.calldorado.android.actionreceiver.chain;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calldorado.android.DebugLog;
import com.calldorado.android.service.CalldoradoCommunicationService;

/**
 * <p>This class handles the intent that starts the manual contact service
 */
public class ContactManualHandler extends ChainLink {

    private static final String TAG = "";

    /**
     * Constructor
     * @param context Context
     */
    public ContactManualHandler(Context context) {
        super(context);
    }

    @Override
    public final void handleIntent(Intent intent) {
        // The intent must carry an action, because getAction() is dereferenced before anything
        // else. A disabled link forwards even a matching intent.
        if (intent.getAction().equals("com.calldorado.android.intent.CONTACT_MANUAL") && enabled) {
            DebugLog.debug(TAG," processing intent ...");

            this.intent = intent;

            String jsonstring = intent.getStringExtra("contact-manual-data");

            DebugLog.debug(TAG,"Contact manual json: " + jsonstring);

            // Without the JSON extra, the intent is consumed silently: nothing is started and it
            // is not forwarded.
            if(jsonstring != null) {
                Bundle bundle = createBundle("contact-manual");
                bundle.putString("contact-manual-data", jsonstring);

                Intent intent1 = new Intent();
                intent1.putExtra("bundle", bundle);
                // Failures to start the service are printed and swallowed rather than propagated
                // to the sender.
                try {
                    CalldoradoCommunicationService.start(context, intent1, "ContactManualReceiver");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (next != null) {
            next.handleIntent(intent);
        }
    }
}
