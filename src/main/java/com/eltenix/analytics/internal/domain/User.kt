/*
 * Maps a project's user to and from its table row. The foreground and background times and
 * sessionId are nullable, and toFilterValue turns each into a column value. projectId links the
 * user to Project.idKey. isDefault marks the user that CoreManager.createOrActivateDefaultUser
 * looks for.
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
 * A user of one project, with the times of its current session.
 */
data class User(
    override var idKey: Long = -1L,
    var projectId: Long,
    var userId: String,
    var previousUserId: String? = null,
    var isDefault: Boolean = false,
    var lastForegroundTime: Long? = null,
    var lastBackgroundTime: Long? = null,
    var sessionId: Long? = null
) : DbModel() {

    companion object {
        /**
         * _id, projectId and userId use !!, and isDefault is cast to BooleanValue, so a row with
         * those missing or differently typed throws. The other fields may be null.
         */
        fun init(records: DbRecord): DbModel = User(
            idKey = records.findValue("_id").toLongOrNull()!!,
            projectId = records.findValue("projectId").toLongOrNull()!!,
            userId = records.findValue("userId").toStringOrNull()!!,
            previousUserId = records.findValue("previousUserId").toStringOrNull(),
            isDefault = (records.findValue("isDefault") as FilterValue.BooleanValue).value,
            lastForegroundTime = records.findValue("lastForegroundTime").toLongOrNull(),
            lastBackgroundTime = records.findValue("lastBackgroundTime").toLongOrNull(),
            sessionId = records.findValue("sessionId").toLongOrNull()
        )

        /**
         * The order and names here define the table and must match init and toList. projectId is
         * typed like _id.
         */
        val columnsTypes: List<ColumnDefinition>
            get() = listOf(
                ColumnDefinition("_id", IdType),
                ColumnDefinition("projectId", IdType),
                ColumnDefinition("userId", StringType),
                ColumnDefinition("previousUserId", StringType),
                ColumnDefinition("isDefault", BooleanType),
                ColumnDefinition("lastForegroundTime", LongType),
                ColumnDefinition("lastBackgroundTime", LongType),
                ColumnDefinition("sessionId", LongType)
            )
    }

    /**
     * Instances expose the companion's columns.
     */
    override val modelColumnsTypes: List<ColumnDefinition>
        get() = columnsTypes

    /**
     * _id is left out. Nullable times and sessionId go through toFilterValue, and isDefault is
     * written as a BooleanValue to match its BooleanType column.
     */
    override fun toList(): MutableList<EventParam> = mutableListOf(
        EventParam("projectId", FilterValue.IdFilterValue(projectId)),
        EventParam("userId", FilterValue.StringValue(userId)),
        EventParam("previousUserId", previousUserId.toFilterValue()),
        EventParam("isDefault", FilterValue.BooleanValue(isDefault)),
        EventParam("lastForegroundTime", lastForegroundTime.toFilterValue()),
        EventParam("lastBackgroundTime", lastBackgroundTime.toFilterValue()),
        EventParam("sessionId", sessionId.toFilterValue())
    )
}
