/*
 * A one-argument function object that reads one column, through the table's readString, from each
 * cursor row it is given and appends the value to a caller-owned list. Null values are skipped, so
 * the list fills as a query loop calls it once per row and can end up shorter than the row count.
 */
package app.measure;

import android.database.Cursor;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Collects the non-null string value of a column from each cursor row.
 */
public final class ColumnValueCollector extends Lambda implements Function1 {

    public final DatabaseTable table;
    public final String column;
    public final ArrayList values;

    @Override
    public Object invoke(Object obj) {
        String value;
        Cursor cursor = (Cursor) obj;
        Intrinsics.checkNotNullParameter(cursor, "cursor");
        value = table.readString(column, cursor);
        if (value != null) values.add(value);
        return Unit.INSTANCE;
    }

    public ColumnValueCollector(DatabaseTable table, String column, ArrayList values) {
        // super(1) declares the lambda's arity as one argument.
        super(1);
        this.table = table;
        this.column = column;
        this.values = values;
    }
}
