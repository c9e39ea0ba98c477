/*
 * Runs table reads and writes through an SQLiteOpenHelper. EventParam lists become ContentValues
 * and equality WHERE clauses, and cursor rows become DbRecords typed by each ColumnDefinition.
 * Reads take readableDatabase and writes take writableDatabase from the helper on each call.
 */
package com.eltenix.analytics.internal.storage

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteOpenHelper
import com.eltenix.analytics.internal.storage.sqlite.BooleanType
import com.eltenix.analytics.internal.storage.sqlite.ColumnDefinition
import com.eltenix.analytics.internal.storage.sqlite.DbRecord
import com.eltenix.analytics.internal.storage.sqlite.FilterValue
import com.eltenix.analytics.internal.storage.sqlite.StringType

/**
 * The database through Android's SQLite. Filters and values are always bound as parameters.
 */
class SQLiteProvider(private val helper: SQLiteOpenHelper) : IDatabase {

    override fun read(table: String, columns: List<ColumnDefinition>): List<DbRecord> {
        val records = mutableListOf<DbRecord>()
        // The projection follows the columns' order, so cursor index i holds columns[i]. Ordering
        // by _id returns rows in ascending key order, which is the order stored reports are sent
        // in.
        helper.readableDatabase.query(table, columns.map { it.name }.toTypedArray(), null, null, null, null, "_id")
            .use { cursor ->
                while (cursor.moveToNext()) {
                    records.add(DbRecord(columns.mapIndexed { index, column ->
                        EventParam(column.name, readValue(cursor, index, column))
                    }))
                }
            }
        return records
    }

    /**
     * insertOrThrow raises SQLException on failure instead of returning -1, so any returned value
     * is a real row key.
     */
    override fun insert(table: String, values: List<EventParam>): Long =
        helper.writableDatabase.insertOrThrow(table, null, contentValues(values))

    override fun update(table: String, filters: List<EventParam>, values: List<EventParam>) {
        helper.writableDatabase.update(table, contentValues(values), where(filters), args(filters))
    }

    override fun delete(table: String, filters: List<EventParam>) {
        helper.writableDatabase.delete(table, where(filters), args(filters))
    }

    override fun deleteAll(table: String) {
        helper.writableDatabase.delete(table, null, null)
    }

    /**
     * IdType and LongType both fall to the else branch, so key and number columns read back as
     * LongValue. A BooleanType cell reads true for any nonzero value and false for 0.
     */
    private fun readValue(cursor: Cursor, index: Int, column: ColumnDefinition): FilterValue = when {
        cursor.isNull(index) -> FilterValue.NullValue
        column.type == StringType -> FilterValue.StringValue(cursor.getString(index))
        column.type == BooleanType -> FilterValue.BooleanValue(cursor.getLong(index) != 0L)
        else -> FilterValue.LongValue(cursor.getLong(index))
    }

    private fun contentValues(values: List<EventParam>) = ContentValues().apply {
        values.forEach {
            // BooleanValue reaches this point as 1L or 0L through sqlValue, so flags are stored as
            // integers. Strings go in as text.
            when (val value = it.value.sqlValue) {
                null -> putNull(it.name)
                is Long -> put(it.name, value)
                else -> put(it.name, value.toString())
            }
        }
    }

    /**
     * Filters join with AND: [_id=5, userId=2] gives "_id = ? AND userId = ?" with args ["5",
     * "2"]. An empty filter list gives an empty clause, which Android's update and delete treat as
     * no WHERE, so they act on every row.
     */
    private fun where(filters: List<EventParam>) = filters.joinToString(" AND ") { "${it.name} = ?" }

    private fun args(filters: List<EventParam>) = filters.map { it.value.sqlValue.toString() }.toTypedArray()
}
