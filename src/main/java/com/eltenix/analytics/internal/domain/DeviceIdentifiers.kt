/*
 * Maps a project's device identifiers to and from a table row. init reads a DbRecord, columnsTypes
 * defines the table, and toList gives the values to write. All three must name the same columns,
 * or a field will not round-trip. The backend-assigned ids are nullable and stay null until the
 * server answers with them.
 */
package com.eltenix.analytics.internal.domain

import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.ColumnDefinition
import com.eltenix.analytics.internal.storage.sqlite.DbRecord
import com.eltenix.analytics.internal.storage.sqlite.FilterValue
import com.eltenix.analytics.internal.storage.sqlite.IdType
import com.eltenix.analytics.internal.storage.sqlite.LongType
import com.eltenix.analytics.internal.storage.sqlite.StringType
import com.eltenix.analytics.internal.storage.sqlite.toFilterValue
import com.eltenix.analytics.internal.storage.sqlite.toLongOrNull
import com.eltenix.analytics.internal.storage.sqlite.toStringOrNull

/**
 * A project's device id, the one before it, the install's uuid and the ids the backend assigned.
 */
data class DeviceIdentifiers(
    override var idKey: Long = -1L,
    var projectId: Long,
    var deviceIdentifier: String,
    var previousDeviceIdentifier: String? = null,
    var uuid: String,
    var eltenixId: Long? = null,
    var crossPlatformEltenixId: Long? = null,
    var eltenixIdTimestamp: Long? = null
) : DbModel() {

    companion object {
        /**
         * Required fields use !!, so a row whose _id, projectId, deviceIdentifier or uuid converts
         * to null throws NullPointerException. The nullable ids and previousDeviceIdentifier keep
         * null as null.
         */
        fun init(records: DbRecord): DbModel = DeviceIdentifiers(
            idKey = records.findValue("_id").toLongOrNull()!!,
            projectId = records.findValue("projectId").toLongOrNull()!!,
            deviceIdentifier = records.findValue("deviceIdentifier").toStringOrNull()!!,
            previousDeviceIdentifier = records.findValue("previousDeviceIdentifier").toStringOrNull(),
            uuid = records.findValue("uuid").toStringOrNull()!!,
            eltenixId = records.findValue("eltenixId").toLongOrNull(),
            crossPlatformEltenixId = records.findValue("crossPlatformEltenixId").toLongOrNull(),
            eltenixIdTimestamp = records.findValue("eltenixIdTimestamp").toLongOrNull()
        )

        /**
         * projectId is typed like _id, as the link to Project.idKey. The getter builds a new list
         * on every read.
         */
        val columnsTypes: List<ColumnDefinition>
            get() = listOf(
                ColumnDefinition("_id", IdType),
                ColumnDefinition("projectId", IdType),
                ColumnDefinition("deviceIdentifier", StringType),
                ColumnDefinition("previousDeviceIdentifier", StringType),
                ColumnDefinition("uuid", StringType),
                ColumnDefinition("eltenixId", LongType),
                ColumnDefinition("crossPlatformEltenixId", LongType),
                ColumnDefinition("eltenixIdTimestamp", LongType)
            )
    }

    /**
     * Instances report the same columns as the companion's columnsTypes, so storage can work from
     * either.
     */
    override val modelColumnsTypes: List<ColumnDefinition>
        get() = columnsTypes

    /**
     * _id is left out, so the row's key is never written from here. projectId is written as an
     * IdFilterValue, matching its IdType column.
     */
    override fun toList(): MutableList<EventParam> = mutableListOf(
        EventParam("projectId", FilterValue.IdFilterValue(projectId)),
        EventParam("deviceIdentifier", FilterValue.StringValue(deviceIdentifier)),
        EventParam("previousDeviceIdentifier", previousDeviceIdentifier.toFilterValue()),
        EventParam("uuid", FilterValue.StringValue(uuid)),
        EventParam("eltenixId", eltenixId.toFilterValue()),
        EventParam("crossPlatformEltenixId", crossPlatformEltenixId.toFilterValue()),
        EventParam("eltenixIdTimestamp", eltenixIdTimestamp.toFilterValue())
    )
}
