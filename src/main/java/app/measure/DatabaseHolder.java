/*
 * Holds one KeyValueDatabaseHelper in a public final field, set once at construction.
 */
package app.measure;

public final class DatabaseHolder {
    public final KeyValueDatabaseHelper databaseHelper;

    public DatabaseHolder(KeyValueDatabaseHelper keyValueDatabaseHelper) {
        databaseHelper = keyValueDatabaseHelper;
    }
}
