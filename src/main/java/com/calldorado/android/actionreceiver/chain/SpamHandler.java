/*
 * Records a spam report and notifies the communication service. For the spam-request action it
 * maps the screen_type extra to an event type. It then stores an event with the number, status and
 * current UTC time, and starts the service with a spam-add bundle. Other actions, or a disabled
 * link, pass the intent to the next handler.
 */
package com.calldorado.android.actionreceiver.chain;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calldorado.android.db.dao.EventDao;
import com.calldorado.android.db.dao.EventModel;
import com.calldorado.android.service.CalldoradoCommunicationService;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * <p>Handles the Intents regarding marking a call as spam.<br/><br/>
 * The Intent contains a call type constant, a status, and the relevant phone number.
 * The call types are: Search, Missed, Redial, Autosuggest, Unknown and Completed.</p>
 *
 */
public final class SpamHandler extends ChainLink {

    /**
     * Constructor
     * @param context Context
     */
    public SpamHandler(Context context) {
        super(context);
    }

    @Override
    public final void handleIntent(Intent intent) {
        if (intent.getAction().equals("com.calldorado.android.intent.SPAM_REQUEST") && enabled) {
            this.intent = intent;
            // screen_type is 0 when absent. The values 0 and 2, and any value not listed below,
            // keep the COMPLETED default.
            int screenType = intent.getIntExtra("screen_type", 0);
            String phonenr = intent.getStringExtra("spam-number");
            String spamStatus = intent.getStringExtra("spam-status");
            // Sets the time zone on the shared static formatter itself, so later users of
            // DATE_FORMAT also format in UTC.
            EventModel.DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
            String timestamp = EventModel.DATE_FORMAT.format(Calendar.getInstance().getTime());
            EventModel.EventType eType = EventModel.EventType.COMPLETED;
            switch (screenType) {
                case 1: eType = EventModel.EventType.SEARCH;
                    break;
                case 3: eType = EventModel.EventType.MISSED;
                    break;
                case 4: eType = EventModel.EventType.REDIAL;
                    break;
                case 5: eType = EventModel.EventType.AUTOSUGGEST;
                    break;
                case 6: eType = EventModel.EventType.UNKNOWN;
                    break;
                default:
            }
            EventDao eventDao = EventDao.getInstance(context);
            // The status and number are stored exactly as read, which is null when an extra is
            // absent.
            eventDao.insert(new EventModel(eType, false, false, false, EventModel.EventSource.SPAM, timestamp, spamStatus, phonenr));

            Bundle bundle = createBundle("spam-add");

            Intent intent1 = new Intent();
            // The bundle's entries go straight into the intent's extras rather than being nested
            // under a key, unlike the contact-manual handler.
            intent1.putExtras(bundle);
            try {
                // The event is stored before this call, so a failure here, which is only printed,
                // still leaves the event in the database.
                CalldoradoCommunicationService.start(context, intent1, "SpamReceiver");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (next != null) {
            next.handleIntent(intent);
        }

    }
}
