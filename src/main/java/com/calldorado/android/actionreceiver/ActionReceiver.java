/*
 * Builds a new chain of five handlers on every broadcast and gives the intent to its head; per
 * ChainLink, each link handles its own action or forwards the intent, in the fixed order
 * contact-manual, pacemaker, package-replaced, spam, trigger-send.
 */
package com.calldorado.android.actionreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calldorado.android.actionreceiver.chain.ChainLink;
import com.calldorado.android.actionreceiver.chain.ContactManualHandler;
import com.calldorado.android.actionreceiver.chain.PackageReplacedHandler;
import com.calldorado.android.actionreceiver.chain.PacemakerHandler;
import com.calldorado.android.actionreceiver.chain.SpamHandler;
import com.calldorado.android.actionreceiver.chain.TriggerSendHandler;

/**
 * Receives the actions of the chain's handlers and hands each intent to the first link.
 */
public class ActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ChainLink first = new ContactManualHandler(context);
        // setNext returns its argument, so this chained call links each handler to the one after
        // it, not all of them to the first.
        first.setNext(new PacemakerHandler(context))
                .setNext(new PackageReplacedHandler(context))
                .setNext(new SpamHandler(context))
                .setNext(new TriggerSendHandler(context));
        first.handleIntent(intent);
    }
}
