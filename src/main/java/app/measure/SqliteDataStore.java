/*
 * Implements a table-agnostic data source over the SQLite database that the service locator's
 * DatabaseHelper provides. Each operation takes a DatabaseTable for its name and row mapping.
 * Reads go through readableDatabase and writes through writableDatabase, and both fetch the
 * database from the helper on every call. Multi-value filters are built as SQL text with one ? per
 * value, joined with OR by buildWhereClause or with AND by buildAndClause, and the where values
 * are bound as string arguments. Single-column reads run queryWithCallback, which hands each
 * cursor row to a collector that fills the caller's list.
 */
package app.measure;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Provides a basic functionality of a Data source based on [[SQLiteDatabase]].
 */
public final class SqliteDataStore implements DataSource {
    /**
     * No database handle is cached in this object, so each operation asks the helper again.
     */
    public final DatabaseHelper databaseHelper;

    public SqliteDataStore(ServiceLocator serviceLocator) {
        Intrinsics.checkNotNullParameter(serviceLocator, "serviceLocator");
        this.databaseHelper = serviceLocator.getDatabaseHelper();
    }

    @Override
    public long insert(DatabaseTable<?> databaseTable, ContentValues contentValues) {
        Intrinsics.checkNotNullParameter(databaseTable, "databaseTable");
        Intrinsics.checkNotNullParameter(contentValues, "contentValues");
        // CONFLICT_REPLACE deletes a row that clashes on a unique or primary key and inserts the
        // new one in its place. The result is the new row id, or -1 on error.
        return writableDatabase().insertWithOnConflict(databaseTable.getName(), null,
                contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public List<Long> queryIds(DatabaseTable<?> databaseTable, String projection, List<String> selection, List<String> selectionArgs) {
        Intrinsics.checkNotNullParameter(databaseTable, "databaseTable");
        Intrinsics.checkNotNullParameter(projection, "projection");
        Intrinsics.checkNotNullParameter(selection, "selection");
        Intrinsics.checkNotNullParameter(selectionArgs, "selectionArgs");
        ArrayList<Long> ids = new ArrayList<>();
        // The projection column is also the column that IdCollector reads, so each entry is that
        // column's long value from one distinct row. The list is filled by the callback, not by
        // the call's return value.
        queryWithCallback(databaseTable, projection, selection, selectionArgs, new IdCollector(databaseTable, projection, ids));
        return ids;
    }

    @Override
    public List<String> queryColumnValues(DatabaseTable<?> databaseTable, String columnName) {
        Intrinsics.checkNotNullParameter(databaseTable, "databaseTable");
        Intrinsics.checkNotNullParameter(columnName, "columnName");
        ArrayList<String> values = new ArrayList<>();
        // The final 12 is a bit mask for queryDistinctValues. Because 12 & 4 and 12 & 8 are both
        // non-zero, the where columns and values become empty lists and the query reads every
        // distinct value of the column.
        queryDistinctValues(this, databaseTable, columnName, null, null, new ColumnValueCollector(databaseTable, columnName, values), 12);
        return values;
    }

    @Override
    public int deleteAll(DatabaseTable<?> databaseTable) {
        Intrinsics.checkNotNullParameter(databaseTable, "databaseTable");
        // A null where clause removes every row; the number of deleted rows is returned.
        int delete = writableDatabase().delete(databaseTable.getName(), null, null);
        return delete;
    }

    @Override
    public int trimOlderThan(DatabaseTable<?> databaseTable, long timeInMillis) {
        Intrinsics.checkNotNullParameter(databaseTable, "databaseTable");
        // Removes rows whose time_in_millis is strictly below the cutoff, so it applies only to
        // tables that have that column.
        int delete = writableDatabase().delete(databaseTable.getName(),
                "time_in_millis<?", new String[]{String.valueOf(timeInMillis)});
        return delete;
    }

    @Override
    public int deleteByColumn(DatabaseTable<?> databaseTable, String columnName, List<String> columnValues) {
        Intrinsics.checkNotNullParameter(databaseTable, "databaseTable");
        Intrinsics.checkNotNullParameter(columnName, "columnName");
        Intrinsics.checkNotNullParameter(columnValues, "columnValues");
        // An empty list would build an empty where clause, which deletes every row.
        if (columnValues.isEmpty()) {
            return 0;
        }
        ArrayList<String> values = new ArrayList<>();
        // Copying into a fresh list and then into an array gives the String[] that delete needs
        // for its bound arguments.
        values.addAll(columnValues);
        Object[] array = values.toArray(new String[values.size()]);
        Intrinsics.checkNotNullExpressionValue(array, "toArray(array)");
        String[] whereArgs = (String[]) array;
        // For values [a, b] on column status, this deletes where status=? OR status=?, binding a
        // and b in that order.
        String whereClause = buildWhereClause(columnName, whereArgs.length);
        int delete = writableDatabase().delete(databaseTable.getName(), whereClause, whereArgs);
        return delete;
    }

    @Override
    public int count(DatabaseTable<?> databaseTable) {
        Intrinsics.checkNotNullParameter(databaseTable, "databaseTable");
        // queryNumEntries returns a long, and the cast keeps only its low 32 bits, so counts above
        // Integer.MAX_VALUE would wrap.
        return (int) DatabaseUtils.queryNumEntries(readableDatabase(), databaseTable.getName());
    }

    @Override
    public <T> T getById(DatabaseTable<T> databaseTable, long id) {
        Intrinsics.checkNotNullParameter(databaseTable, "databaseTable");
        // All columns are selected so that fromCursor can map the whole row; the id is bound as
        // its decimal string.
        Cursor query = readableDatabase().query(databaseTable.getName(), null, "id=?",
                new String[]{String.valueOf(id)}, null, null, null);
        // A null cursor gives null, and closeFinally on a null cursor does nothing.
        if (query == null) {
            CloseableKt.closeFinally(query, null);
            return null;
        }
        T item;
        try {
            // Only the first matching row is mapped; an empty result gives null.
            item = query.moveToFirst() ? databaseTable.fromCursor(query) : null;
        } catch (Throwable e) {
            // On any failure the cursor is closed with the original error as the cause and the
            // error is rethrown, so the cursor is closed on both the success path and the failure
            // path.
            try {
                throw e;
            } catch (Throwable rethrown) {
                CloseableKt.closeFinally(query, e);
                throw rethrown;
            }
        }
        CloseableKt.closeFinally(query, null);
        return item;
    }

    @Override
    public long updateById(DatabaseTable<?> databaseTable, ContentValues contentValues, long id) {
        Intrinsics.checkNotNullParameter(databaseTable, "databaseTable");
        Intrinsics.checkNotNullParameter(contentValues, "contentValues");
        // Returns the number of rows changed, widened to long; this is 0 when no row has that id.
        return (long) writableDatabase().update(databaseTable.getName(), contentValues, "id=?",
                new String[]{String.valueOf(id)});
    }

    @Override
    public <T> List<T> queryByColumns(
            DatabaseTable<T> databaseTable,
            List<String> columnNames,
            List<String> columnValues) {
        Intrinsics.checkNotNullParameter(databaseTable, "databaseTable");
        Intrinsics.checkNotNullParameter(columnNames, "columnNames");
        Intrinsics.checkNotNullParameter(columnValues, "columnValues");
        ArrayList<T> items = new ArrayList<>();
        // buildAndClause returns null when either list is empty, and a null where clause selects
        // every row. Names and values must match in count and order, because the values are bound
        // to the ? placeholders by position.
        String whereClause = buildAndClause(columnNames, columnValues);
        ArrayList<String> values = new ArrayList<>();
        values.addAll(columnValues);
        Object[] array = values.toArray(new String[values.size()]);
        Intrinsics.checkNotNullExpressionValue(array, "toArray(array)");
        // Rows come back ordered by id, so the list order is stable between calls.
        Cursor query = readableDatabase().query(databaseTable.getName(), null, whereClause,
                (String[]) array, null, null, "id");
        if (query == null) {
            CloseableKt.closeFinally(query, null);
        } else {
            try {
                if (query.moveToFirst()) {
                    do {
                        // Every row is mapped, from the first to the last, before the cursor is
                        // closed.
                        items.add(databaseTable.fromCursor(query));
                    } while (query.moveToNext());
                }
            } catch (Throwable e) {
                try {
                    throw e;
                } catch (Throwable rethrown) {
                    CloseableKt.closeFinally(query, e);
                    throw rethrown;
                }
            }
            CloseableKt.closeFinally(query, null);
        }
        return items;
    }

    @Override
    public int deleteById(DatabaseTable<?> databaseTable, long id) {
        Intrinsics.checkNotNullParameter(databaseTable, "databaseTable");
        // Delegates with a one-element list, which gives the clause id=? with one bound argument.
        return deleteByIds(databaseTable, CollectionsKt.listOf(id));
    }

    @Override
    public int deleteByIds(DatabaseTable<?> databaseTable, List<Long> ids) {
        Intrinsics.checkNotNullParameter(databaseTable, "databaseTable");
        Intrinsics.checkNotNullParameter(ids, "ids");
        // buildWhereClause with a size of 0 returns an empty string, and an empty where clause
        // would delete every row.
        if (ids.isEmpty()) {
            return 0;
        }
        ArrayList<String> idStrings = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(ids, 10));
        for (Long id : ids) {
            // Ids are bound as decimal strings. For ids 4 and 9, the clause is id=? OR id=? with
            // the arguments "4" and "9".
            idStrings.add(String.valueOf(id.longValue()));
        }
        ArrayList<String> values = new ArrayList<>();
        values.addAll(idStrings);
        Object[] array = values.toArray(new String[values.size()]);
        Intrinsics.checkNotNullExpressionValue(array, "toArray(array)");
        String[] whereArgs = (String[]) array;
        String whereClause = buildWhereClause("id", whereArgs.length);
        int delete = writableDatabase().delete(databaseTable.getName(), whereClause, whereArgs);
        return delete;
    }

    public final SQLiteDatabase readableDatabase() {
        SQLiteDatabase readableDatabase = this.databaseHelper.getReadableDatabase();
        // Throws if the helper returns null, instead of handing a null database to callers.
        Intrinsics.checkNotNullExpressionValue(readableDatabase, "databaseHelper.readableDatabase");
        return readableDatabase;
    }

    /**
     * Builds "column=? OR column=? ..." with one placeholder per value.
     */
    public final String buildWhereClause(String columnName, int size) {
        // A single value skips the builder; a size of 0 runs the loop zero times and yields an
        // empty string.
        if (size == 1) {
            return columnName + "=?";
        }
        StringBuilder whereBuilder = new StringBuilder();
        for (int i = 0; i < size; i++) {
            whereBuilder.append(columnName + "=?");
            // The separator follows every placeholder except the last. For a size of 3, the result
            // is column=? OR column=? OR column=?.
            if (i < size - 1) {
                whereBuilder.append(" OR ");
            }
        }
        String whereClause = whereBuilder.toString();
        Intrinsics.checkNotNullExpressionValue(whereClause, "whereBuilder.toString()");
        return whereClause;
    }

    /**
     * Builds "a = ? AND b = ? ..." from the column names, or null when there is nothing to filter on.
     */
    public final String buildAndClause(List<String> columnNames, List<String> columnValues) {
        // Both lists must be non-empty to build a clause; otherwise null is returned and the query
        // is unfiltered.
        if (!columnNames.isEmpty() && !columnValues.isEmpty()) {
            StringBuilder whereBuilder = new StringBuilder();
            int index = 0;
            for (Object next : columnNames) {
                int nextIndex = index + 1;
                // The index check fails only after int overflow, where the Kotlin helper throws.
                // Otherwise each placeholder is joined by AND except after the last, so [a, b]
                // gives a = ? AND b = ?.
                if (index >= 0) {
                    String column = (String) next;
                    whereBuilder.append(column + " = ?");
                    if (index < columnNames.size() - 1) {
                        whereBuilder.append(" AND ");
                    }
                    index = nextIndex;
                } else {
                    CollectionsKt.throwIndexOverflow();
                    throw null;
                }
            }
            return whereBuilder.toString();
        }
        return null;
    }

    /**
     * Bit 4 of defaults replaces the where column names with an empty list, and bit 8 does the
     * same for their values.
     */
    public static List queryDistinctValues(SqliteDataStore dataStore, DatabaseTable databaseTable, String columnName,
            List selection, List selectionArgs, Function1 onRow, int defaults) {
        List<String> whereColumns = (defaults & 4) != 0 ? CollectionsKt.<String>emptyList() : null;
        List<String> whereValues = (defaults & 8) != 0 ? CollectionsKt.<String>emptyList() : null;
        return dataStore.queryWithCallback(databaseTable, columnName, whereColumns, whereValues, onRow);
    }

    public final List<Long> queryWithCallback(DatabaseTable<?> databaseTable, String columnName, List<String> selection,
            List<String> selectionArgs, Function1<? super Cursor, Unit> onRow) {
        ArrayList<Long> result = new ArrayList<>();
        // The query asks for distinct values of the column, ordered by id.
        List<String> columns = CollectionsKt.listOf(columnName);
        ArrayList<String> columnList = new ArrayList<>();
        columnList.addAll(columns);
        Object[] columnArray = columnList.toArray(new String[columnList.size()]);
        Intrinsics.checkNotNullExpressionValue(columnArray, "toArray(array)");
        String[] projection = (String[]) columnArray;
        // selection holds column names and selectionArgs holds their values, matched by position;
        // empty lists give a null where clause.
        String whereClause = buildAndClause(selection, selectionArgs);
        ArrayList<String> argList = new ArrayList<>();
        argList.addAll(selectionArgs);
        Object[] argArray = argList.toArray(new String[argList.size()]);
        Intrinsics.checkNotNullExpressionValue(argArray, "toArray(array)");
        // The leading true requests SELECT DISTINCT over the single projected column, so each
        // repeated value reaches onRow only once.
        Cursor query = readableDatabase().query(true, databaseTable.getName(),
                projection, whereClause, (String[]) argArray, null, null, "id", null);

        if (query != null) {
            try {
                if (query.moveToFirst()) {
                    do {
                        // onRow sees the cursor positioned on each row in turn. It must read from
                        // the cursor rather than keep it, because the cursor is closed after the
                        // loop.
                        onRow.invoke(query);
                    } while (query.moveToNext());
                }
            } catch (Throwable e) {
                try {
                    throw e;
                } catch (Throwable rethrown) {
                    CloseableKt.closeFinally(query, e);
                    throw rethrown;
                }
            }
            CloseableKt.closeFinally(query, null);
        }
        return result;
    }

    public final SQLiteDatabase writableDatabase() {
        SQLiteDatabase writableDatabase = this.databaseHelper.getWritableDatabase();
        Intrinsics.checkNotNullExpressionValue(writableDatabase, "databaseHelper.writableDatabase");
        return writableDatabase;
    }
}
