package app.storage.model

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.ColumnDefinition
import com.eltenix.analytics.internal.storage.sqlite.DbRecord
import com.eltenix.analytics.internal.storage.sqlite.FilterValue
import com.eltenix.analytics.internal.storage.sqlite.IdType
import com.eltenix.analytics.internal.storage.sqlite.StringType

/**
 * One queued event as JSON text, waiting to be packed into a report. Packed reports and resources
 * wait in their own tables in the same shape.
 */
data class StoredEvent(
    override var idKey: Long = -1L,
    var json: String
) : DbModel() {

    companion object {
        fun init(records: DbRecord): DbModel = StoredEvent(
            idKey = (records.findValue("_id") as FilterValue.LongValue).value,
            json = (records.findValue("json") as FilterValue.StringValue).value
        )

        val columnsTypes: List<ColumnDefinition>
            get() = listOf(
                ColumnDefinition("_id", IdType),
                ColumnDefinition("json", StringType)
            )
    }

    override val modelColumnsTypes: List<ColumnDefinition>
        get() = columnsTypes

    override fun toList(): MutableList<EventParam> = mutableListOf(EventParam("json", FilterValue.StringValue(json)))
}
