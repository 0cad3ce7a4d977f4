package com.calldorado.android.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stand-in for the Calldorado SDK's event store: a table of call events in SQLite.
 */
public class EventDao extends SQLiteOpenHelper {

    private static EventDao instance;

    private final Context context;

    private EventDao(Context context) {
        super(context, "calldorado_events.db", null, 1);
        this.context = context;
    }

    public static synchronized EventDao getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new EventDao(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table events (id integer primary key, type text, source text, timestamp text, status text, phone text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insert(EventModel event) {
        ContentValues values = new ContentValues();
        values.put("type", event.type.name());
        values.put("source", event.source.name());
        values.put("timestamp", event.timestamp);
        values.put("status", event.status);
        values.put("phone", event.phone);
        getWritableDatabase().insert("events", null, values);
    }
}
