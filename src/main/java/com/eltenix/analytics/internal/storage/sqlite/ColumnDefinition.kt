package com.eltenix.analytics.internal.storage.sqlite

import com.eltenix.analytics.internal.storage.EventParam

/**
 * A column's SQLite type. The column named "_id" is always the table's row key.
 */
sealed class ColumnType(val sqlType: String)
object IdType : ColumnType("INTEGER")
object LongType : ColumnType("INTEGER")
object StringType : ColumnType("TEXT")
object BooleanType : ColumnType("INTEGER")

data class ColumnDefinition(val name: String, val type: ColumnType)

/**
 * One row as read from a table.
 */
class DbRecord(private val values: List<EventParam>) {
    fun findValue(name: String): FilterValue? = values.firstOrNull { it.name == name }?.value
}

enum class DeleteMode {
    /**
     * Each filter on its own deletes the row it matches.
     */
    JEST_ONE
}
