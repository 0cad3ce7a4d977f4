/*
 * A one-argument function object that reads one column as a long, via the table's readLong, from
 * each cursor row it receives and appends the value boxed to a caller-owned list. Unlike the
 * string collector, it adds a value for every row, with no null filter.
 */
package app.measure;

import android.database.Cursor;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Collects the long value of a column from each cursor row.
 */
public final class IdCollector extends Lambda implements Function1 {

    public final DatabaseTable table;
    public final String column;
    public final ArrayList results;

    @Override
    public Object invoke(Object obj) {
        Cursor cursor = (Cursor) obj;
        Intrinsics.checkNotNullParameter(cursor, "cursor");
        // The list grows by exactly one entry per invoke call.
        long value = table.readLong(column, cursor);
        results.add(Long.valueOf(value));
        return Unit.INSTANCE;
    }

    public IdCollector(DatabaseTable table, String column, ArrayList results) {
        super(1);
        this.table = table;
        this.column = column;
        this.results = results;
    }
}
