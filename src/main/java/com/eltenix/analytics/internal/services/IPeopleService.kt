/*
 * Describes the user card: values are set, read through a callback, incremented or unset, with
 * flags for pending sends and clears. Report packing reads the changed parameters, then drops
 * nulls and unmarks the update.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.domain.User
import sdk.analytics.engine.core.domain.entities.people.UserCardValue

internal interface IPeopleService {
    var onClearedCard: (() -> Unit)?
    fun isNeedToSend(): Boolean
    fun isNeedToClear(): Boolean
    fun getParameters(isNeedAll: Boolean): MutableMap<String, UserCardValue>
    fun removeNulls()
    fun setValue(key: String, parameter: UserCardValue)
    fun getValue(key: String, handler: (UserCardValue?) -> Unit)
    fun increment(key: String, value: UserCardValue)
    fun unset(properties: List<String>)
    fun clearUser()
    fun unmarkUpdated()
    fun unmarkCleared()
    fun removeInactiveUsers(users: List<User>)
}
