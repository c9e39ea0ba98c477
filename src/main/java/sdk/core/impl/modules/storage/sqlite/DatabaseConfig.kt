/*
 * Describes the SQLite schema that the open helper builds: one database file, a version number and
 * ten tables, each pairing column definitions with a function that turns a read record into a
 * model. Tables are found by exact name, and four of them reuse the stored-event shape.
 */
package sdk.core.impl.modules.storage.sqlite

import app.storage.model.StoredEvent
import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.domain.DeviceIdentifiers
import com.eltenix.analytics.internal.domain.ElteNixUuid
import com.eltenix.analytics.internal.domain.Project
import com.eltenix.analytics.internal.domain.SdkTools
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.storage.sqlite.ColumnDefinition
import com.eltenix.analytics.internal.storage.sqlite.DbRecord
import sdk.analytics.engine.core.domain.entities.people.UserCard

/**
 * The database's name, version and tables, each with its columns and its row reader.
 */
class DatabaseConfig(val name: String, val version: Int, val tables: List<Table>) {

    /**
     * The columns drive both the CREATE TABLE text and reading, while init maps one record back
     * into this table's model type.
     */
    class Table(val name: String, val columns: List<ColumnDefinition>, val init: (DbRecord) -> DbModel)

    /**
     * Throws NoSuchElementException when no table has that exact name; matching is case-sensitive,
     * so "Users" fails.
     */
    fun table(name: String): Table = tables.first { it.name == name }

    companion object {
        /**
         * Version 1; raising it makes the open helper drop and recreate every listed table.
         */
        val instance = DatabaseConfig(
            "eltenix_analytics.db", 1, listOf(
                Table("projects", Project.columnsTypes, Project.Companion::init),
                Table("users", User.columnsTypes, User.Companion::init),
                Table("deviceIdentifiers", DeviceIdentifiers.columnsTypes, DeviceIdentifiers.Companion::init),
                Table("elteNixUuid", ElteNixUuid.columnsTypes, ElteNixUuid.Companion::init),
                Table("sdkTools", SdkTools.columnsTypes, SdkTools.Companion::init),
                Table("peopleCards", UserCard.columnsTypes, UserCard.Companion::init),
                Table("events", StoredEvent.columnsTypes, StoredEvent.Companion::init),
                // Packed reports and resources wait as JSON text, in the events' shape.
                Table("reports", StoredEvent.columnsTypes, StoredEvent.Companion::init),
                Table("levelResource", StoredEvent.columnsTypes, StoredEvent.Companion::init),
                Table("currencyAccrualResources", StoredEvent.columnsTypes, StoredEvent.Companion::init)
            )
        )
    }
}
