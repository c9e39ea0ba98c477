/*
 * Exercises the people service's user card: setting, incrementing and unsetting values, the
 * changed and full views from getParameters, clearing a user, and dropping the cards of inactive
 * users. getValue answers through a callback, so the get helper captures the value. The assertions
 * rely on that callback running before getValue returns.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.core.CoreFactory
import com.eltenix.analytics.internal.core.ServicesFactory
import com.eltenix.analytics.internal.core.TestWorld
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sdk.analytics.engine.core.domain.entities.people.DoubleValue
import sdk.analytics.engine.core.domain.entities.people.LongValue
import sdk.analytics.engine.core.domain.entities.people.UnsetValue
import sdk.analytics.engine.core.domain.entities.people.UserCard
import sdk.analytics.engine.core.domain.entities.people.UserCardValue

@RunWith(RobolectricTestRunner::class)
class PeopleServiceTest {
    private val factory by lazy { CoreFactory(TestWorld.app) }
    private val state by lazy { TestWorld.stateManager(factory) }
    private val people by lazy { ServicesFactory.getInstance(state, factory).peopleService }
    /**
     * Returns null if the callback has not run by the time getValue returns.
     */
    private fun get(key: String): UserCardValue? { var v: UserCardValue? = null; people.getValue(key) { v = it }; return v }

    @Test fun setIncrementUnset() {
        people.setValue("a", LongValue(1))
        people.unmarkUpdated()
        people.setValue("a", LongValue(1))
        // After unmarkUpdated, setting a key to the value it already holds leaves nothing to send.
        assertFalse(people.isNeedToSend())
        people.increment("a", LongValue(2))
        assertEquals(LongValue(3), get("a"))
        // Adding a double to a long turns the stored value into a double: 3 plus 0.5 gives 3.5.
        people.increment("a", DoubleValue(0.5))
        assertEquals(DoubleValue(3.5), get("a"))
        people.setValue("b", LongValue(Long.MAX_VALUE - 1))
        people.increment("b", LongValue(5))
        // An increment past the long range stops at Long.MAX_VALUE: MAX_VALUE minus 1 plus 5 gives
        // MAX_VALUE rather than wrapping around.
        assertEquals(LongValue(Long.MAX_VALUE), get("b"))
        people.unset(listOf("b"))
        people.increment("b", LongValue(1))
        // An unset key ignores increments and keeps the unset marker until removeNulls drops it.
        assertEquals(UnsetValue(), get("b"))
        people.removeNulls()
        assertNull(get("b"))
    }

    @Test fun parametersAndClear() {
        people.setValue("cheater", LongValue(1))
        people.setValue("a", LongValue(2))
        // The first changed-only view lists both keys set so far.
        assertEquals(mapOf("cheater" to LongValue(1), "a" to LongValue(2)), people.getParameters(false))
        people.setValue("a", LongValue(3))
        // The next changed-only view lists only a, the one key set since the previous call; the
        // full view still holds both keys.
        assertEquals(mapOf("a" to LongValue(3)), people.getParameters(false))
        assertEquals(2, people.getParameters(true).size)
        var cleared = false
        people.onClearedCard = { cleared = true }
        people.clearUser()
        assertTrue(cleared)
        assertEquals(emptyMap<String, UserCardValue>(), people.getParameters(true))
        // Right after clearUser the full view is empty, yet the next full view holds cheater
        // again, so that key survives the clear.
        assertEquals(mapOf("cheater" to LongValue(1)), people.getParameters(true))
    }

    @Test fun removeInactiveUsersDropsTheirCards() {
        people.setValue("x", LongValue(1))
        state.activateUser("second")
        people.setValue("y", LongValue(2))
        people.removeInactiveUsers(state.getInactiveUser())
        val cards = factory.peopleCardStorage.getAll(UserCard.columnsTypes).filterIsInstance<UserCard>()
        // Only the active user's card remains; the first user's card, now listed by
        // getInactiveUser, is deleted.
        assertEquals(listOf(state.activeUser.idKey), cards.map { it.userId })
    }
}
