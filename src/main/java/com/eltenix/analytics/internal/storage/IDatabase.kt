package com.eltenix.analytics.internal.storage

import com.eltenix.analytics.internal.storage.sqlite.ColumnDefinition
import com.eltenix.analytics.internal.storage.sqlite.DbRecord

interface IDatabase {
    fun read(table: String, columns: List<ColumnDefinition>): List<DbRecord>
    /**
     * Returns the new row's "_id".
     */
    fun insert(table: String, values: List<EventParam>): Long
    /**
     * Rows matching every filter take the values.
     */
    fun update(table: String, filters: List<EventParam>, values: List<EventParam>)
    fun delete(table: String, filters: List<EventParam>)
    fun deleteAll(table: String)
}
