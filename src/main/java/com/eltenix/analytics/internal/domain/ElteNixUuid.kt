/*
 * Maps the install's uuid to and from a two-column row. init casts the stored values straight to
 * LongValue and StringValue, so a record holding other value types throws ClassCastException.
 */
package com.eltenix.analytics.internal.domain

import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.ColumnDefinition
import com.eltenix.analytics.internal.storage.sqlite.DbRecord
import com.eltenix.analytics.internal.storage.sqlite.FilterValue
import com.eltenix.analytics.internal.storage.sqlite.IdType
import com.eltenix.analytics.internal.storage.sqlite.StringType

/**
 * The install's own random id, kept for as long as the app's data.
 */
data class ElteNixUuid(
    override var idKey: Long = -1L,
    var elteNixUUID: String
) : DbModel() {

    companion object {
        /**
         * Both columns are required; the casts throw on a missing or differently typed value.
         */
        fun init(records: DbRecord): DbModel = ElteNixUuid(
            idKey = (records.findValue("_id") as FilterValue.LongValue).value,
            elteNixUUID = (records.findValue("elteNixUUID") as FilterValue.StringValue).value
        )

        /**
         * Defines the table as _id plus the uuid text.
         */
        val columnsTypes: List<ColumnDefinition>
            get() = listOf(
                ColumnDefinition("_id", IdType),
                ColumnDefinition("elteNixUUID", StringType)
            )
    }

    override val modelColumnsTypes: List<ColumnDefinition>
        get() = columnsTypes

    /**
     * Writes only the uuid, leaving _id to the storage.
     */
    override fun toList(): MutableList<EventParam> =
        mutableListOf(EventParam("elteNixUUID", FilterValue.StringValue(elteNixUUID)))
}
