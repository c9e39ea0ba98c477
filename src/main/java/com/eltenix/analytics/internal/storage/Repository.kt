/*
 * Maps each IRepository call onto IDatabase, with the table name fixed at construction. Models
 * become EventParam lists through toList, and rows become models again through the init that
 * DatabaseConfig holds for this table.
 */
package com.eltenix.analytics.internal.storage

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.sqlite.ColumnDefinition
import com.eltenix.analytics.internal.storage.sqlite.DeleteMode
import sdk.core.impl.modules.storage.sqlite.DatabaseConfig

/**
 * One table of the database, read back as the models of that table.
 */
class Repository(private val name: String, private val database: IDatabase) : IRepository {

    override fun getAll(columns: List<ColumnDefinition>): List<DbModel> {
        val table = DatabaseConfig.instance.table(name)
        return database.read(name, columns).map(table.init)
    }

    override fun insert(model: DbModel) {
        // The row key the database returns becomes idKey, which later delete filters match on.
        model.idKey = database.insert(name, model.toList())
    }

    override fun update(filters: List<EventParam>, element: DbModel) {
        database.update(name, filters, element.toList())
    }

    override fun delete(items: List<DbModel>, filters: List<EventParam>, mode: DeleteMode) {
        when (mode) {
            // Each filter gets its own delete call: two id filters make two calls, each removing
            // the row with that id.
            DeleteMode.JEST_ONE -> filters.forEach { database.delete(name, listOf(it)) }
        }
    }

    override fun deleteAll() {
        database.deleteAll(name)
    }
}
