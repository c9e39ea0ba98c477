package com.eltenix.analytics.internal.storage

import com.eltenix.analytics.internal.storage.sqlite.FilterValue

/**
 * One named column value: a field of a model to write, or a filter that rows must match.
 */
data class EventParam(val name: String, var value: FilterValue)

/**
 * The first param of that name, or null.
 */
fun List<EventParam>.containsName(name: String): EventParam? = firstOrNull { it.name == name }
