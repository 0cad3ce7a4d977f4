/*
 * Stores user-added email entries in the custom_emails table of emails.db through
 * SQLiteOpenHelper, with one method each to insert, update, delete and list rows. Each method
 * opens its own connection, runs one statement with bound arguments and closes it before
 * returning, so the shared database field only refers to the most recent connection.
 */
package com.email.email;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class CustomEmailDatabase extends SQLiteOpenHelper {

    public CustomEmailDatabase(Context context) {
        // Opening the database once here makes the helper run onCreate on first use; the
        // connection is closed at once.
        super(context, context.getDatabasePath("emails.db").toString(), null, 3);
        database = this.getWritableDatabase();
        database.close();
    }

    SQLiteDatabase database;

    public void insertEmail(String title, String url) {
        // The icon column is always written as 'default'; id is left out so the integer primary
        // key assigns the next rowid.
        String query = "insert into custom_emails (title,url,icon) values (?,?,'default')";
        database = this.getWritableDatabase();
        database.execSQL(query, new Object[]{title, url});
        database.close();
        Log.e("x", title + " ba\ufffdl\ufffdkl\ufffd ve  " + url + " url'li email hesab\ufffd eklendi.");
    }

    public void updateEmail(String oldId, String newTitle, String newUrl) {
        String query = "update custom_emails set title=?, url=? "
                + "where id=?";
        database = this.getWritableDatabase();
        // Arguments bind in placeholder order; an id that matches no row changes nothing and
        // raises no error.
        database.execSQL(query, new Object[]{newTitle, newUrl, oldId});
        database.close();
        Log.e("x", oldId + " idli email g\ufffdncellendi.");

    }

    public void deleteEmail(String id) {
        String query = "delete from custom_emails where id=?";
        database = this.getWritableDatabase();
        database.execSQL(query, new Object[]{id});
        database.close();
        Log.e("x", id + " idli email veritaban\ufffdndan kald\ufffdr\ufffdld\ufffd.");
    }

    public ArrayList<ContentValues> getEmails() {
        ArrayList<ContentValues> data = new ArrayList<>();
        String query = "select * from custom_emails";
        database = this.getReadableDatabase();

        Cursor cursor = database.rawQuery(query, null);

        while (cursor.moveToNext()) {
            // Columns are read by position, relying on the create order id, title, url, icon; icon
            // is not copied and id comes back as a string.
            String id = cursor.getString(0);
            String title = cursor.getString(1);
            String url = cursor.getString(2);

            ContentValues cv = new ContentValues();
            cv.put("id", id);
            cv.put("title", title);
            cv.put("url", url);
            data.add(cv);
        }
        cursor.close();
        database.close();

        return data;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String query = "create table custom_emails (id integer primary key, title string, url string, icon string)";
        db.execSQL(query);
        Log.e("x", "Veritaban\ufffd olu\ufffdturma i\ufffdlemi ger\ufffdekle\ufffdtirildi.");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
