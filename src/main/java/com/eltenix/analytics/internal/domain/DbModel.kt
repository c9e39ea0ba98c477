package com.eltenix.analytics.internal.domain

import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.ColumnDefinition

/**
 * A row of one table: its "_id" (-1 until stored), its columns, and its values to write.
 */
abstract class DbModel {
    abstract var idKey: Long
    abstract val modelColumnsTypes: List<ColumnDefinition>

    /**
     * Models that take partial updates by name override this.
     */
    open fun updateData(eventParams: List<EventParam>) {}

    /**
     * Every column but "_id".
     */
    abstract fun toList(): MutableList<EventParam>
}
