/*
 * Stores a user card in the peopleCards table and expects getAll to read back an equal card. The
 * card holds long, double and unset values, its formatted json, its changed keys and its flags, so
 * each of these survives storage.
 */
package sdk.analytics.engine.core.domain.entities.people

import com.eltenix.analytics.internal.storage.Repository
import com.eltenix.analytics.internal.storage.SQLiteProvider
import helpers.analytics.engine.core.values.format
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sdk.core.impl.modules.storage.sqlite.DatabaseConfig
import sdk.core.impl.modules.storage.sqlite.SqliteOpenHelper

@RunWith(RobolectricTestRunner::class)
class UserCardTest {
    @Test
    fun cardReadBackEqual() {
        val repo = Repository("peopleCards", SQLiteProvider(SqliteOpenHelper(RuntimeEnvironment.getApplication(), DatabaseConfig.instance)))
        val values = mutableMapOf("l" to LongValue(5), "d" to DoubleValue(2.0), "u" to UnsetValue())
        // The json field is built from the same values map, so the stored text matches the values
        // it carries.
        val card = UserCard(userId = 7, values = values, json = format(values),
            changedKeys = mutableListOf("l", "u"), updated = true, cleared = false)
        repo.insert(card)
        assertEquals(listOf(card), repo.getAll(UserCard.columnsTypes))
    }
}
