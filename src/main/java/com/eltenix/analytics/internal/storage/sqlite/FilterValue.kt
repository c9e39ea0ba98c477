package com.eltenix.analytics.internal.storage.sqlite

/**
 * A value read from or written to one column. Rows read back give LongValue for integer columns,
 * StringValue for text, BooleanValue for flags and NullValue for an empty cell.
 */
sealed class FilterValue {
    data class IdFilterValue(val value: Long) : FilterValue()
    data class ApplicationKeyFilterValue(val value: String) : FilterValue()
    data class LongValue(val value: Long) : FilterValue()
    data class StringValue(val value: String) : FilterValue()
    data class BooleanValue(val value: Boolean) : FilterValue()
    object NullValue : FilterValue()

    /**
     * The value as SQLite stores it; null for NullValue.
     */
    val sqlValue: Any?
        get() = when (this) {
            is IdFilterValue -> value
            is ApplicationKeyFilterValue -> value
            is LongValue -> value
            is StringValue -> value
            is BooleanValue -> if (value) 1L else 0L
            NullValue -> null
        }
}

/**
 * LongValue for a nullable number, NullValue for null.
 */
fun Long?.toFilterValue(): FilterValue = this?.let { FilterValue.LongValue(it) } ?: FilterValue.NullValue

fun String?.toFilterValue(): FilterValue = this?.let { FilterValue.StringValue(it) } ?: FilterValue.NullValue

/**
 * The number of a LongValue; null for NullValue or a missing column.
 */
fun FilterValue?.toLongOrNull(): Long? = (this as? FilterValue.LongValue)?.value

fun FilterValue?.toStringOrNull(): String? = (this as? FilterValue.StringValue)?.value
