package helpers.analytics.engine.core.values

import org.json.JSONObject
import sdk.analytics.engine.core.domain.entities.people.DoubleValue
import sdk.analytics.engine.core.domain.entities.people.LongValue
import sdk.analytics.engine.core.domain.entities.people.UnsetValue
import sdk.analytics.engine.core.domain.entities.people.UserCardValue

/**
 * The value as JSON text: a Double always keeps its point ("2.0"), so it reads back as a Double;
 * an unset value is null.
 */
fun format(value: UserCardValue): String = when (value) {
    is LongValue -> value.value.toString()
    is DoubleValue -> value.value.toString()
    is UnsetValue -> "null"
}

fun format(values: Map<String, UserCardValue>): String =
    values.entries.joinToString(",", "{", "}") { JSONObject.quote(it.key) + ":" + format(it.value) }

/**
 * Reads back the text that format(values) wrote.
 */
fun parseValues(json: String): MutableMap<String, UserCardValue> {
    val obj = JSONObject(json)
    return obj.keys().asSequence().associateWithTo(mutableMapOf()) { key ->
        when (val value = obj.get(key)) {
            JSONObject.NULL -> UnsetValue()
            is Double -> DoubleValue(value)
            else -> LongValue((value as Number).toLong())
        }
    }
}

fun UserCardValue.toDouble(): DoubleValue = when (this) {
    is LongValue -> DoubleValue(value.toDouble())
    is DoubleValue -> this
    is UnsetValue -> DoubleValue(0.0)
}

fun UserCardValue.toLong(): LongValue = when (this) {
    is LongValue -> this
    is DoubleValue -> LongValue(value.toLong())
    is UnsetValue -> LongValue(0)
}
