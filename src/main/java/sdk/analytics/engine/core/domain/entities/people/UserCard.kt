/*
 * Stores a user card as one table row. The values go into the json column as format's text and
 * come back through parseValues, while changedKeys is kept as a JSON array string. init rebuilds a
 * card from a DbRecord read with columnsTypes. toList gives the columns to write and leaves _id
 * for the database to assign.
 */
package sdk.analytics.engine.core.domain.entities.people

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.BooleanType
import com.eltenix.analytics.internal.storage.sqlite.ColumnDefinition
import com.eltenix.analytics.internal.storage.sqlite.DbRecord
import com.eltenix.analytics.internal.storage.sqlite.FilterValue
import com.eltenix.analytics.internal.storage.sqlite.IdType
import com.eltenix.analytics.internal.storage.sqlite.StringType
import helpers.analytics.engine.core.values.format
import helpers.analytics.engine.core.values.parseValues
import org.json.JSONArray

/**
 * A user's card: its values (stored as the json text), the keys changed since the last report,
 * and whether it waits to be sent or was cleared.
 */
data class UserCard(
    override var idKey: Long = -1L,
    var userId: Long,
    var values: MutableMap<String, UserCardValue> = mutableMapOf(),
    var json: String = format(values),
    var changedKeys: MutableList<String> = mutableListOf(),
    var updated: Boolean = false,
    var cleared: Boolean = false
) : DbModel() {

    companion object {
        fun init(records: DbRecord): DbModel {
            // Each cell is cast to the FilterValue that SQLiteProvider gives for its column type.
            // A NULL cell comes back as NullValue, so the cast throws ClassCastException.
            val json = (records.findValue("json") as FilterValue.StringValue).value
            // The stored text ["level","coins"] is rebuilt into a two-element list holding those
            // keys.
            val keys = JSONArray((records.findValue("changedKeys") as FilterValue.StringValue).value)
            return UserCard(
                idKey = (records.findValue("_id") as FilterValue.LongValue).value,
                userId = (records.findValue("userId") as FilterValue.LongValue).value,
                values = parseValues(json),
                json = json,
                changedKeys = MutableList(keys.length()) { keys.getString(it) },
                updated = (records.findValue("updated") as FilterValue.BooleanValue).value,
                cleared = (records.findValue("cleared") as FilterValue.BooleanValue).value
            )
        }

        /**
         * userId is declared IdType, which reads back as LongValue and so matches the cast in
         * init. The list is built anew on each access.
         */
        val columnsTypes: List<ColumnDefinition>
            get() = listOf(
                ColumnDefinition("_id", IdType),
                ColumnDefinition("userId", IdType),
                ColumnDefinition("json", StringType),
                ColumnDefinition("changedKeys", StringType),
                ColumnDefinition("updated", BooleanType),
                ColumnDefinition("cleared", BooleanType)
            )
    }

    override val modelColumnsTypes: List<ColumnDefinition>
        get() = columnsTypes

    /**
     * json is written as it is held, not re-formatted from values, so a change to values reaches
     * the row only once json is set again. The flags go in as BooleanValue and are stored as 1 or
     * 0.
     */
    override fun toList(): MutableList<EventParam> = mutableListOf(
        EventParam("userId", FilterValue.IdFilterValue(userId)),
        EventParam("json", FilterValue.StringValue(json)),
        EventParam("changedKeys", FilterValue.StringValue(JSONArray(changedKeys).toString())),
        EventParam("updated", FilterValue.BooleanValue(updated)),
        EventParam("cleared", FilterValue.BooleanValue(cleared))
    )
}
