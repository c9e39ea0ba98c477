/*
 * Maps a project to and from its table row. The configuration is stored as text through
 * Configuration.toJson and read back with fromJson. currentLevel is an Int kept in a Long column.
 */
package com.eltenix.analytics.internal.domain

import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.BooleanType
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
 * One application key's state: the server's configuration, the saved time, the tracking flag (on
 * for a new project) and the current level.
 */
data class Project(
    override var idKey: Long = -1L,
    var applicationKey: String,
    var applicationBuildVersion: String? = null,
    var configuration: Configuration = Configuration(),
    var savedTime: Long? = null,
    var trackingAvailable: Boolean = true,
    var currentLevel: Int? = null
) : DbModel() {

    companion object {
        /**
         * _id, applicationKey and configuration use !!, and trackingAvailable is cast to
         * BooleanValue, so a row with a null or differently typed value there throws. Stored
         * configuration text missing keys still loads with fromJson's defaults. currentLevel is
         * narrowed with toInt, which keeps only the low 32 bits: 4294967297 reads back as 1.
         */
        fun init(records: DbRecord): DbModel = Project(
            idKey = records.findValue("_id").toLongOrNull()!!,
            applicationKey = records.findValue("applicationKey").toStringOrNull()!!,
            applicationBuildVersion = records.findValue("applicationBuildVersion").toStringOrNull(),
            configuration = Configuration.fromJson(records.findValue("configuration").toStringOrNull()!!),
            savedTime = records.findValue("savedTime").toLongOrNull(),
            trackingAvailable = (records.findValue("trackingAvailable") as FilterValue.BooleanValue).value,
            currentLevel = records.findValue("currentLevel").toLongOrNull()?.toInt()
        )

        /**
         * Names and types here must match those read in init and written in toList; configuration
         * is a string column holding JSON.
         */
        val columnsTypes: List<ColumnDefinition>
            get() = listOf(
                ColumnDefinition("_id", IdType),
                ColumnDefinition("applicationKey", StringType),
                ColumnDefinition("applicationBuildVersion", StringType),
                ColumnDefinition("configuration", StringType),
                ColumnDefinition("savedTime", LongType),
                ColumnDefinition("trackingAvailable", BooleanType),
                ColumnDefinition("currentLevel", LongType)
            )
    }

    /**
     * Instances expose the companion's columns.
     */
    override val modelColumnsTypes: List<ColumnDefinition>
        get() = columnsTypes

    /**
     * _id is not written. The configuration is re-serialized on every write, and currentLevel is
     * widened to Long before storing, with null kept as null.
     */
    override fun toList(): MutableList<EventParam> = mutableListOf(
        EventParam("applicationKey", FilterValue.StringValue(applicationKey)),
        EventParam("applicationBuildVersion", applicationBuildVersion.toFilterValue()),
        EventParam("configuration", FilterValue.StringValue(configuration.toJson())),
        EventParam("savedTime", savedTime.toFilterValue()),
        EventParam("trackingAvailable", FilterValue.BooleanValue(trackingAvailable)),
        EventParam("currentLevel", currentLevel?.toLong().toFilterValue())
    )
}
