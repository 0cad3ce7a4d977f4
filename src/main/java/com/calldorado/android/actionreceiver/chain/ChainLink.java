/*
 * Base for the handlers of the action chain: each subclass implements handleIntent, and the shared
 * helpers build bundles tagged with an action and start the communication service with them. Links
 * are joined by setNext before any intent is handled; context is fixed at construction, while
 * intent and enabled are mutable state for subclasses.
 */
package com.calldorado.android.actionreceiver.chain;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calldorado.android.service.CalldoradoCommunicationService;

/**
 * One link of the action chain: it handles the intents of its action and hands every other intent
 * to the next link.
 */
public abstract class ChainLink {

    protected final Context context;
    /** The intent this link is handling. */
    protected Intent intent;
    /** A disabled link passes every intent on. */
    protected boolean enabled = true;
    /**
     * Stays null until setNext is called, so the last link of ActionReceiver's chain keeps it
     * null.
     */
    protected ChainLink next;

    public ChainLink(Context context) {
        this.context = context;
    }

    /** Links this link to the next one and returns that one, so a chain reads in order. */
    public ChainLink setNext(ChainLink next) {
        this.next = next;
        return next;
    }

    public abstract void handleIntent(Intent intent);

    /** A bundle for the communication service that names the action it carries. */
    protected Bundle createBundle(String action) {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        return bundle;
    }

    /** Asks the communication service to send a trigger, saying where it came from. */
    protected void sendTrigger(String from) {
        Bundle bundle = createBundle("trigger-send");
        bundle.putString("from", from);
        // The service label is always TriggerSendReceiver whichever link calls this; the caller's
        // from value travels only in the extras.
        CalldoradoCommunicationService.start(context, new Intent().putExtras(bundle), "TriggerSendReceiver");
    }
}
