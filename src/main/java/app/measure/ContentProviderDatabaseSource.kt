/*
 * Stores and reads SDK tables through a content provider, so each DataSource call becomes one
 * provider insert, query, update or delete on the URI resolved for the given DatabaseTable. Every
 * call goes through transact, which acquires a ContentProviderClient, runs one block, closes or
 * releases the client depending on the device SDK level, and logs any exception through the Logger
 * instead of throwing. Selections are built as text with ? placeholders, and the values are passed
 * separately as selection arguments. Turning rows into values is left to the DatabaseTable's
 * readLong, readString and fromCursor.
 */
package app.measure

import android.annotation.SuppressLint
import android.content.ContentProviderClient
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

/**
 * Holds no state beyond its four collaborators; each method resolves the URI again and acquires a
 * fresh client.
 */
internal class ContentProviderDatabaseSource(private val contentResolver: ContentResolver, private val sdkProviderUris: ProviderUriResolver, private val deviceSdk: DeviceSdkInfo, private val crashReporter: Logger) : DataSource {
    override fun insert(databaseTable: DatabaseTable<*>, contentValues: ContentValues): Long {
        val uri = sdkProviderUris.uriFor(databaseTable)

        // The id at the end of the provider's answer, or -1 when the insert failed.
        val id = transact(contentResolver, uri) { provider ->
            provider?.insert(uri, contentValues)?.let { ContentUris.parseId(it) }
        }

        // A null here covers both a thrown exception and a missing provider client, and the caller
        // gets -1 for either one.
        return id ?: -1L
    }

    override fun queryIds(
        databaseTable: DatabaseTable<*>,
        projection: String,
        selection: List<String>,
        selectionArgs: List<String>
    ): List<Long> {
        val returnValue = mutableListOf<Long>()

        // Passes selection and selectionArgs into the column-name and value slots of
        // queryWithCursor, which joins the selection strings with " = ?" into a WHERE clause; each
        // row's value of projection is read as a Long, in id order.
        queryWithCursor(databaseTable, projection, selection, selectionArgs) { cursor ->
            returnValue.add(databaseTable.readLong(projection, cursor))
        }

        return returnValue
    }

    override fun queryColumnValues(
        databaseTable: DatabaseTable<*>,
        columnName: String
    ): List<String> {
        val returnValue = mutableListOf<String>()

        // No filter is applied, so this yields the distinct values of one column across the whole
        // table; values that readString returns as null are skipped.
        queryWithCursor(databaseTable, columnName, emptyList(), emptyList()) { cursor ->
            databaseTable.readString(
                columnName, cursor
            )?.let(returnValue::add)
        }

        return returnValue
    }

    override fun deleteAll(databaseTable: DatabaseTable<*>): Int {
        val uri = sdkProviderUris.uriFor(databaseTable)

        // A null selection and null arguments make the provider delete every row of the table.
        val rowsDeleted = transact(contentResolver, uri) { provider ->
            provider?.delete(uri, null, null) ?: 0
        }

        return rowsDeleted ?: 0
    }

    override fun trimOlderThan(databaseTable: DatabaseTable<*>, unixTimeMs: Long): Int {
        val uri = sdkProviderUris.uriFor(databaseTable)

        // Only strictly older rows go: with unixTimeMs 1000, a row at 999 is deleted and a row at
        // 1000 is kept.
        val rowsDeleted = transact(contentResolver, uri) { provider ->
            provider?.delete(
                uri,
                "time_in_millis<?",
                arrayOf(unixTimeMs.toString())
            ) ?: 0
        }

        return rowsDeleted ?: 0
    }

    override fun deleteByColumn(
        databaseTable: DatabaseTable<*>,
        columnName: String,
        columnValues: List<String>
    ): Int {
        // An empty selection would delete every row.
        if (columnValues.isEmpty()) return 0

        val uri = sdkProviderUris.uriFor(databaseTable)

        val selectionArgs = columnValues.toTypedArray()
        // With columnName "session_id" and three values this gives "session_id=? OR session_id=?
        // OR session_id=?", one placeholder per value in list order.
        val selection = buildPlaceholders(columnName, selectionArgs.size)

        val rowsDeleted = transact(contentResolver, uri) { provider ->
            provider?.delete(uri, selection, selectionArgs) ?: 0
        }

        return rowsDeleted ?: 0
    }

    override fun count(databaseTable: DatabaseTable<*>): Int {
        val uri = sdkProviderUris.uriFor(databaseTable)

        // Only the id column is fetched, because the rows are just counted through the cursor.
        val projection = listOf("id").toTypedArray()

        val rows = transact(contentResolver, uri) { provider ->
            val cursor = provider?.query(
                uri,
                projection,
                null,
                null,
                null
            )
            // use closes the cursor inside the block, before transact closes or releases the
            // client.
            cursor?.use { it.count } ?: 0
        }

        return rows ?: 0
    }

    override fun <T> getById(databaseTable: DatabaseTable<T>, id: Long): T? {
        val uri = sdkProviderUris.uriFor(databaseTable)

        val rows = transact(contentResolver, uri) { provider ->
            provider?.query(
                uri,
                null,
                "id=?",
                arrayOf(id.toString()),
                null
            )
        }

        // Here the cursor outlives the transact block, so it is read and closed only after the
        // client has been closed or released; only the first matching row is decoded.
        return rows?.use { cursor ->
            if (cursor.moveToFirst()) {
                databaseTable.fromCursor(cursor)
            } else {
                null
            }
        }
    }

    override fun update(
        databaseTable: DatabaseTable<*>,
        contentValues: ContentValues,
        id: Long
    ): Long {
        val uri = sdkProviderUris.uriFor(databaseTable)

        val selectionArgs = arrayOf(id.toString())

        val rowsUpdated = transact(contentResolver, uri) { provider ->
            provider?.update(
                uri,
                contentValues,
                "id=?",
                selectionArgs
            )?.toLong() ?: 0L
        }

        // The provider's updated-row count, widened to Long, or 0 on failure or when no row
        // matched.
        return rowsUpdated ?: 0L
    }

    override fun <T> queryByColumns(
        databaseTable: DatabaseTable<T>,
        columnNames: List<String>,
        columnValues: List<String>
    ): List<T> {
        val returnValue = mutableListOf<T>()

        val uri = sdkProviderUris.uriFor(databaseTable)

        // Names and values are matched by position: names[i] pairs with values[i] as the i-th ?
        // argument, so both lists need the same length and order. An empty list of either kind
        // gives a null selection, and every row is returned.
        val selection = buildWhereClause(columnNames, columnValues)
        val selectionArgs = columnValues.toTypedArray()

        // returnValue is handed to ListQueryAction together with the query parameters and the sort
        // by id; this method adds nothing to it itself.
        transact(
            contentResolver,
            uri,
            ListQueryAction(
                uri,
                null,
                selection,
                selectionArgs,
                "id",
                databaseTable,
                returnValue
            )
        )

        return returnValue
    }

    override fun deleteById(databaseTable: DatabaseTable<*>, id: Long): Int {
        // Shares the placeholder path with bulk deletes; a single id yields just "id=?".
        return deleteByIds(databaseTable, listOf(id))
    }

    override fun deleteByIds(databaseTable: DatabaseTable<*>, ids: List<Long>): Int {
        // Returning early here matters, because buildPlaceholders would otherwise produce an empty
        // selection string.
        if (ids.isEmpty()) return 0

        val uri = sdkProviderUris.uriFor(databaseTable)

        val selectionArgs = ids.map { it.toString() }.toTypedArray()
        val selection = buildPlaceholders("id", selectionArgs.size)

        val rowsDeleted = transact(contentResolver, uri) { provider ->
            provider?.delete(uri, selection, selectionArgs) ?: 0
        }

        return rowsDeleted ?: 0
    }

    /**
     * Provider failures are caught and logged here, and null comes back in place of a result.
     * Every caller but insert (-1) turns that null into 0, 0L or an empty result, so a failed call
     * looks the same as a call that matched no rows.
     */
    @SuppressLint("NewApi")
    private fun <T> transact(
        resolver: ContentResolver,
        uri: Uri,
        block: (ContentProviderClient?) -> T
    ): T? {
        return try {
            // Acquiring the client sits inside the outer try, so a failure to acquire is logged
            // like any other; a null client is passed on to the block, which must handle it.
            val client = resolver.acquireContentProviderClient(uri)
            try {
                block(client)
            } finally {
                // Uses ContentProviderClient.close on SDK levels that have it and the older
                // release call elsewhere; the SuppressLint covers the close call, which lint
                // cannot see is guarded by deviceSdk.
                if (deviceSdk.supportsClientClose()) {
                    client?.close()
                } else {
                    client?.release()
                }
            }
        } catch (e: Exception) {
            crashReporter.logException(
                "Exception when executing transaction in ContentProviderDataBaseSource",
                e
            )
            null
        }
    }

    private fun buildPlaceholders(columnName: String, count: Int): String {
        var placeholder = "$columnName=?"
        // The single-value case returns early; for a count of 0 the loop does not run and an empty
        // string comes back.
        if (count == 1) return placeholder

        placeholder = ""
        repeat(count) { placeholder += "$columnName=?"
            if (it < count-1) placeholder += " OR "
        }

        return placeholder
    }

    private fun buildWhereClause(
        columnNames: List<String>,
        columnValues: List<String>
    ): String? {
        if (columnNames.isEmpty() || columnValues.isEmpty()) {
            return null
        } else {
            // Given the helper's result, columns that all share one name are joined with OR and
            // lists naming different columns with AND: ["type","type"] gives "type = ? OR type =
            // ?", and ["type","id"] gives "type = ? AND id = ?".
            val useAnd = allValuesEqual(columnNames)
            var sb = ""
            columnNames.forEachIndexed { index, column ->
                sb += "$column = ?"
                if (index < columnNames.size - 1) {
                    if (useAnd) sb += " AND " else sb += " OR "
                }
            }

            return sb
        }
    }

    // True when the list is empty or holds an entry that differs from its last one.
    private fun allValuesEqual(list: List<String>): Boolean {
        if (list.isEmpty()) return true
        val lastElement = list.last()
        return list.any { it != lastElement }
    }

    private fun queryWithCursor(
        databaseTable: DatabaseTable<*>,
        columnName: String,
        columnNames: List<String>,
        columnValues: List<String>,
        onRow: (Cursor) -> Unit,
    ): List<Long> {
        val returnValue = mutableListOf<Long>()
        val uri = sdkProviderUris.uriFor(databaseTable)

        // DISTINCT is carried inside the projection text rather than as a query flag, so the
        // provider receives it as part of the column list.
        val projection = listOf("DISTINCT ${columnName}").toTypedArray()

        val selection = buildWhereClause(columnNames, columnValues)
        val selectionArgs = columnValues.toTypedArray()
        val sortOrder = "id"

        transact(contentResolver, uri) { provider ->
            provider?.query(
                uri,
                projection,
                selection,
                selectionArgs,
                sortOrder
            )?.use { cursor ->
                if (cursor.moveToFirst()) {
                    // The do-while after moveToFirst visits every row once and skips an empty
                    // cursor entirely.
                    do {
                        onRow(cursor)
                    } while (cursor.moveToNext())
                }
            }
        }

        return returnValue
    }
}
