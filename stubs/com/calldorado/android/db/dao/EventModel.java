package com.calldorado.android.db.dao;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Stand-in for the Calldorado SDK's call event: what kind of call, where the event came from, when,
 * its status and the phone number.
 */
public class EventModel {

    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    public enum EventType {
        SEARCH, MISSED, REDIAL, AUTOSUGGEST, UNKNOWN, COMPLETED
    }

    public enum EventSource {
        SPAM
    }

    final EventType type;
    final EventSource source;
    final String timestamp;
    final String status;
    final String phone;

    public EventModel(EventType type, boolean isBusiness, boolean isContact, boolean isSpam, EventSource source,
                      String timestamp, String status, String phone) {
        this.type = type;
        this.source = source;
        this.timestamp = timestamp;
        this.status = status;
        this.phone = phone;
    }
}
