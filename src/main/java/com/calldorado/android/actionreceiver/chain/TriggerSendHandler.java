/*
 * For the trigger-send action, passes the from extra to the inherited sendTrigger. Any other
 * action, or a disabled link, goes to the next handler.
 */
package com.calldorado.android.actionreceiver.chain;

import android.content.Context;
import android.content.Intent;

import com.calldorado.android.DebugLog;

/**
 * <p>Handle the intent that starts the trigger send service</p>
 */
public class TriggerSendHandler extends ChainLink {

    private static final String TAG = "";

    /**
     * @param context Context
     */
    public TriggerSendHandler(Context context) {
        super(context);
    }

    @Override
    public final void handleIntent(Intent intent) {
        if (intent.getAction().equals("com.calldorado.android.intent.TRIGGER_SEND") && enabled) {
            DebugLog.debug(TAG, " processing intent ...");

            this.intent = intent;

            // from is null when the extra is absent and is handed to sendTrigger unchanged.
            String from = intent.getStringExtra("from");

            sendTrigger(from);

        } else if (next != null) {
            next.handleIntent(intent);
        }
    }
}
