/*
 * Round-trips User rows through a Repository on the users table: insert, read all, update rows
 * matched by filters, and delete. Comparing the read-back objects for equality shows that every
 * field survives storage, nullable ones included.
 */
package com.eltenix.analytics.internal.storage

import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.storage.sqlite.DeleteMode
import com.eltenix.analytics.internal.storage.sqlite.FilterValue.IdFilterValue
import com.eltenix.analytics.internal.storage.sqlite.FilterValue.StringValue
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sdk.core.impl.modules.storage.sqlite.DatabaseConfig
import sdk.core.impl.modules.storage.sqlite.SqliteOpenHelper

@RunWith(RobolectricTestRunner::class)
class RepositoryTest {
    @Test
    fun insertReadUpdateDelete() {
        val repo = Repository("users", SQLiteProvider(SqliteOpenHelper(RuntimeEnvironment.getApplication(), DatabaseConfig.instance)))
        val full = User(projectId = 1, userId = "a", previousUserId = "p", isDefault = true,
            lastForegroundTime = 10, lastBackgroundTime = 20, sessionId = 30)
        val bare = User(projectId = 1, userId = "b")
        val other = User(projectId = 2, userId = "a")
        listOf(full, bare, other).forEach(repo::insert)
        // getAll returns rows in insertion order, and the bare user's unset fields read back equal
        // to their defaults.
        assertEquals(listOf(full, bare, other), repo.getAll(User.columnsTypes))

        val changed = full.copy(previousUserId = null, sessionId = 99)
        // The update matches on both id and userId, so the other row with userId a in another
        // project stays as it was. The previousUserId set to null is stored as null.
        repo.update(listOf(EventParam("_id", IdFilterValue(full.idKey)), EventParam("userId", StringValue("a"))), changed)
        assertEquals(listOf(changed, bare, other), repo.getAll(User.columnsTypes))

        repo.delete(listOf(bare, other), listOf(EventParam("_id", IdFilterValue(bare.idKey)),
            EventParam("projectId", IdFilterValue(2))), DeleteMode.JEST_ONE)
        assertEquals(listOf(changed), repo.getAll(User.columnsTypes))
    }
}
