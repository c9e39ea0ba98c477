/*
 * Keeps one user card per active user in peopleRepository. getCard loads that card or creates it,
 * and each mutator changes its values and then writes it through saveCard, which re-serializes the
 * values to json and sets updated. changedKeys records the keys changed since the last read.
 * getParameters returns either all values or only the changed ones and then empties that list.
 * clearUser sets cleared, and the next getParameters resets that flag and returns an empty map.
 * Each method reloads the card from the repository, so the repository holds all state shared
 * between calls.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.managers.IStateManager
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.IRepository

import helpers.analytics.engine.core.values.format
import helpers.analytics.engine.core.values.toDouble
import helpers.analytics.engine.core.values.toLong

import sdk.analytics.engine.core.domain.entities.people.UserCard
import sdk.analytics.engine.core.domain.entities.people.UserCardValue
import sdk.analytics.engine.core.domain.entities.people.DoubleValue
import sdk.analytics.engine.core.domain.entities.people.UnsetValue
import sdk.analytics.engine.core.domain.entities.people.LongValue
import com.eltenix.analytics.internal.storage.sqlite.ColumnDefinition
import com.eltenix.analytics.internal.storage.sqlite.DeleteMode
import com.eltenix.analytics.internal.storage.sqlite.FilterValue
import com.eltenix.analytics.internal.storage.sqlite.IdType
import com.eltenix.analytics.internal.storage.sqlite.StringType
import com.eltenix.analytics.internal.storage.sqlite.BooleanType

internal class PeopleService(
    private val stateManager: IStateManager,
    private val peopleRepository: IRepository
) : IPeopleService {

    /**
     * Invoked after clearUser has saved the emptied card; null means no callback is made.
     */
    override var onClearedCard: (() -> Unit)? = null

    /**
     * updated is set to true by saveCard and set back to false in this class only by
     * unmarkUpdated.
     */
    override fun isNeedToSend(): Boolean {
        val card = getCard()
        return card.updated
    }

    override fun isNeedToClear(): Boolean {
        val card = getCard()
        return card.cleared
    }

    override fun getParameters(isNeedAll: Boolean): MutableMap<String, UserCardValue> {
        val card = getCard()

        return when {
            // A cleared card takes precedence. Its flag is reset and an empty map is returned, and
            // changedKeys is left as it was.
            isNeedToClear() -> {
                unmarkCleared()
                mutableMapOf()
            }
            else -> {
                val values = if (isNeedAll) {
                    card.values
                } else {
                    card.values.filter { card.changedKeys.contains(it.key) }.toMutableMap()
                }

                // changedKeys is emptied and written back with update rather than saveCard, so
                // reading parameters does not set updated or rewrite json.
                card.changedKeys.clear()
                peopleRepository.update(listOf(EventParam("_id", FilterValue.IdFilterValue(card.idKey))), card)
                values
            }
        }
    }

    override fun removeNulls() {
        val card = getCard()
        // Keys are collected first and removed afterwards, because removing entries while
        // iterating card.values could fail. Removed keys are not added to changedKeys, and
        // saveCard sets updated even when nothing was removed.
        val toRemove = mutableListOf<String>()

        for (item in card.values.entries) {
            if (item.value is UnsetValue) {
                toRemove.add(item.key)
            }
        }

        for (key in toRemove) {
            card.values.remove(key)
        }

        saveCard(card)
    }

    override fun setValue(key: String, parameter: UserCardValue) {
        val card = getCard()

        // An equal value is ignored entirely: nothing is saved, no key is marked as changed and
        // updated is not set.
        if (card.values[key] != parameter) {
            card.values[key] = parameter
            if (!card.changedKeys.contains(key)) {
                card.changedKeys.add(key)
            }

            saveCard(card)
            Logger.info("Value [${format(parameter)}] for the key [$key] was set successfully")
        }
    }

    override fun getValue(key: String, handler: (UserCardValue?) -> Unit) {
        handler(getCard().values[key])
    }

    // Adds to a stored numeric value, clamping to the type's limits on overflow
    override fun increment(key: String, value: UserCardValue) {
        val card = getCard()
        val cardValue = card.values[key]

        if (cardValue != null) {
            val isDoubleValue = cardValue is DoubleValue
            val isLongValue = cardValue is LongValue

            val incrementedValue: UserCardValue? = when {
                (isDoubleValue && value is DoubleValue) || (isLongValue && value is DoubleValue) || (isDoubleValue && value is LongValue) -> {
                    val doubleCardValue = cardValue.toDouble().value
                    val doubleIncrementValue = value.toDouble().value

                    when {
                        doubleCardValue > 0 -> {
                            // The guard tests the sum against the limit without computing it
                            // first, because an addition past Double.MAX_VALUE would not stay
                            // finite.
                            if (doubleIncrementValue <= Double.MAX_VALUE - doubleCardValue) {
                                DoubleValue(doubleCardValue + doubleIncrementValue)
                            } else {
                                Logger.error("[User Card] The incremented value [$key] is overflowing")
                                DoubleValue(Double.MAX_VALUE)
                            }
                        }
                        else -> {
                            if (doubleIncrementValue >= -Double.MAX_VALUE - doubleCardValue) {
                                DoubleValue(doubleCardValue + doubleIncrementValue)
                            } else {
                                Logger.error("[User Card] The incremented value [$key] is overflowing")
                                DoubleValue(-Double.MAX_VALUE)
                            }
                        }
                    }
                }
                isLongValue && value is LongValue -> {
                    val longCardValue = cardValue.toLong().value
                    val longIncrementValue = value.toLong().value

                    when {
                        longCardValue > 0 -> {
                            // For example, with a card value of 9223372036854775800 and an
                            // increment of 10, Long.MAX_VALUE minus the card value is 7. Since 10
                            // is greater than 7, the result clamps to Long.MAX_VALUE instead of
                            // wrapping around.
                            if (longIncrementValue <= Long.MAX_VALUE - longCardValue) {
                                LongValue(longCardValue + longIncrementValue)
                            } else {
                                Logger.error("[User Card] The incremented value [$key] is overflowing")
                                LongValue(Long.MAX_VALUE)
                            }
                        }
                        else -> {
                            // For example, with a card value of -5 and an increment of
                            // Long.MIN_VALUE, the bound is Long.MIN_VALUE + 5. The increment is
                            // below that bound, so the result clamps to Long.MIN_VALUE.
                            if (longIncrementValue >= Long.MIN_VALUE - longCardValue) {
                                LongValue(longCardValue + longIncrementValue)
                            } else {
                                Logger.error("[User Card] The incremented value [$key] is overflowing")
                                LongValue(Long.MIN_VALUE)
                            }
                        }
                    }
                }
                else -> {
                    Logger.error("[User Card] In the increment method an error has occurred: \n" +
                            "\tValue [$cardValue] type does not match the increment value [$value]")
                    // On a type mismatch, the stored value is left unchanged and no key is marked
                    // as changed.
                    null
                }
            }

            if (incrementedValue != null) {
                card.values[key] = incrementedValue
                if (!card.changedKeys.contains(key)) {
                    card.changedKeys.add(key)
                }

                Logger.info("[User Card] Value [${card.values[key]}] for the key [$key] was successfully incremented")
            }
        } else {
            // A missing key takes the increment value as its starting value, with no type check.
            card.values[key] = value
            if (!card.changedKeys.contains(key)) {
                card.changedKeys.add(key)
            }

            Logger.info("[User Card] Value [$value] for the key [$key] was set successfully")
        }

        // The card is saved on every path, including a type mismatch, so updated becomes true even
        // when no value changed.
        saveCard(card)
    }

    override fun unset(properties: List<String>) {
        val card = getCard()

        for (property in properties) {
            // Unset keys keep an UnsetValue marker instead of being removed, so they still appear
            // among the changed keys. removeNulls drops these markers when it is called.
            card.values[property] = UnsetValue()
            markChangedKey(card, property)
        }

        Logger.info("[User Card] Properties for the key $properties was successfully unset")
        saveCard(card)
    }

    override fun clearUser() {
        val card = getCard()

        // The "cheater" value is kept across a clear
        val cheaterValue = card.values["cheater"]
        // Only values and the cleared flag are reset here. changedKeys keeps its entries.
        card.values.clear()
        card.cleared = true
        if (cheaterValue != null) {
            card.values["cheater"] = cheaterValue
        }

        saveCard(card)
        // The callback runs after the cleared card has been written.
        onClearedCard?.invoke()
        Logger.info("[User Card] All user data was successfully cleared")
    }

    override fun unmarkUpdated() {
        val card = getCard()
        card.updated = false
        // Written with update rather than saveCard, because saveCard would set updated back to
        // true.
        peopleRepository.update(listOf(EventParam("_id", FilterValue.IdFilterValue(card.idKey))), card)
    }

    override fun unmarkCleared() {
        val card = getCard()
        card.cleared = false
        peopleRepository.update(listOf(EventParam("_id", FilterValue.IdFilterValue(card.idKey))), card)
    }

    override fun removeInactiveUsers(users: List<User>) {
        // Each user becomes one userId filter. With an empty list, nothing is deleted.
        val eventParams = users.map { item ->
            EventParam("userId", FilterValue.IdFilterValue(item.idKey))
        }

        if (eventParams.isNotEmpty()) {
            peopleRepository.delete(users, eventParams, DeleteMode.JEST_ONE)
        }
    }

    private fun getCard(): UserCard {
        val user = stateManager.activeUser

        val columns = listOf(
            ColumnDefinition("_id", IdType),
            ColumnDefinition("userId", IdType),
            ColumnDefinition("json", StringType),
            ColumnDefinition("changedKeys", StringType),
            ColumnDefinition("updated", BooleanType),
            ColumnDefinition("cleared", BooleanType)
        )

        // Reads every row and takes the first UserCard whose userId matches the active user. If
        // there is none, a new card is created and inserted before it is returned, so callers
        // always receive a card.
        val card = peopleRepository.getAll(columns).filterIsInstance<UserCard>().firstOrNull { it.userId == user.idKey}
            ?: UserCard(userId = user.idKey).also { peopleRepository.insert(it) }

        return card
    }

    private fun markChangedKey(card: UserCard, key:String) {
        // Prevents duplicate entries in changedKeys.
        if (!card.changedKeys.contains(key)) {
            card.changedKeys.add(key)
        }
    }

    private fun saveCard(card: UserCard) {
        // json is rebuilt from values before the write, so the stored json matches the current
        // values.
        card.json = format(card.values)
        card.updated = true
        peopleRepository.update(listOf(EventParam("_id", FilterValue.IdFilterValue(card.idKey))), card)
    }
}
