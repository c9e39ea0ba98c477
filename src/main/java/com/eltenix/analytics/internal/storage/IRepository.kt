/*
 * One table's contract in DbModel terms: read every row for the given columns, insert, update
 * matching rows, delete by filters under a DeleteMode, or delete everything.
 */
package com.eltenix.analytics.internal.storage

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.sqlite.ColumnDefinition
import com.eltenix.analytics.internal.storage.sqlite.DeleteMode

interface IRepository {
    fun getAll(columns: List<ColumnDefinition>): List<DbModel>
    /**
     * Stores the model and sets its idKey.
     */
    fun insert(model: DbModel)
    fun update(filters: List<EventParam>, element: DbModel)
    fun delete(items: List<DbModel>, filters: List<EventParam>, mode: DeleteMode)
    fun deleteAll()
}
