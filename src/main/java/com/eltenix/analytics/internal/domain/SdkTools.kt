/*
 * Keeps one database row whose metadata column holds a JSON array of objects, and reads or
 * rewrites single keys inside that array. The companion builds the model from a DbRecord and lists
 * its columns. updateData and toList pass the metadata column around as an EventParam.
 * getMetadataByKey and updateMetadataByKey parse the string again on every call, and the writer
 * serializes it back into the field.
 */
package com.eltenix.analytics.internal.domain

import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.containsName
import com.eltenix.analytics.internal.storage.sqlite.ColumnDefinition
import com.eltenix.analytics.internal.storage.sqlite.DbRecord
import com.eltenix.analytics.internal.storage.sqlite.FilterValue
import com.eltenix.analytics.internal.storage.sqlite.IdType
import com.eltenix.analytics.internal.storage.sqlite.StringType
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The defaults -1 and "[]" (an empty JSON array) let a new instance parse without error.
 */
data class SdkTools(
    override var idKey: Long = -1L,
    var metadata: String = "[]"
) : DbModel() {

    companion object {

        fun init(records: DbRecord): DbModel {
            // Each cast throws if the record's value for that column is not the expected
            // FilterValue type.
            val idKey = (records.findValue("_id") as FilterValue.LongValue).value
            val metadata = (records.findValue("metadata") as FilterValue.StringValue).value
            return SdkTools(idKey = idKey, metadata = metadata)
        }

        val columnsTypes: List<ColumnDefinition>
            get() = listOf(
                ColumnDefinition("_id", IdType),
                ColumnDefinition("metadata", StringType)
            )
    }

    override val modelColumnsTypes: List<ColumnDefinition>
        get() = columnsTypes

    override fun updateData(eventParams: List<EventParam>) {
        val localParams = toList()
        eventParams.forEach { eventParam ->
            localParams.find {
                it.name == eventParam.name && it.value != eventParam.value
            }?.also {
                it.value = eventParam.value
            }
        }
        // For example, a param ("metadata", "[{\"sdkVersion\":\"1.2\"}]") replaces the field,
        // while params with other names are ignored.
        localParams.containsName("metadata")?.also { metadata = (it.value as FilterValue.StringValue).value }
    }

    override fun toList(): MutableList<EventParam> {
        return mutableListOf(
            EventParam("metadata", FilterValue.StringValue(metadata))
        )
    }

    fun getMetadataByKey(dataKey: ToolsKeys): String {
        return try {
            val metadataJsonArray: JSONArray = JSONArray(metadata)
            var metadataJsonObject: JSONObject?
            var iterator: Iterator<String>
            // Objects are scanned in array order, and the method returns "" when none has the key,
            // as for any key in "[]".
            for (i in 0 until metadataJsonArray.length()) {
                metadataJsonObject = metadataJsonArray.getJSONObject(i)
                iterator = metadataJsonObject.keys()
                while (iterator.hasNext()) {
                    val key = iterator.next()
                    if (key == dataKey.value) {
                        // The first matching key wins
                        return metadataJsonObject.getString(key)
                    }
                }
            }
            ""
        } catch (e: JSONException) {
            // A malformed string or an array element that is not an object also ends here and
            // returns the empty string.
            Logger.error("Can't parse response data. Error:", e)
            ""
        }

    }

    fun updateMetadataByKey(dataKey: ToolsKeys, newValue: String) {
        try {
            val metadataJsonArray: JSONArray = JSONArray(metadata)
            var metadataJsonObject: JSONObject?
            var iterator: Iterator<String>
            // Unlike the reader, this replaces the key in every object that has it, and it never
            // adds a key that is absent.
            for (i in 0 until metadataJsonArray.length()) {
                metadataJsonObject = metadataJsonArray.getJSONObject(i)
                iterator = metadataJsonObject.keys()
                while (iterator.hasNext()) {
                    val key = iterator.next()
                    if (key == dataKey.value) {
                        metadataJsonObject.put(key, newValue)
                    }
                }
            }
            // This line is reached only if parsing succeeded, so after a JSONException metadata
            // keeps its old value.
            metadata = metadataJsonArray.toString()
        } catch (e: JSONException) {
            Logger.error("Can't parse response data. Error:", e)
        }
    }
}
