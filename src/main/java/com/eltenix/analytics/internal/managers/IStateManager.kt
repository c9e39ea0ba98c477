/*
 * Declares the session state: the active project and user, the other users of that project, and
 * the device identifiers cached for them. It combines these into backend Identifiers and Versions,
 * accepts backend id updates, and passes on requests for device and application data.
 */
package com.eltenix.analytics.internal.managers

import com.eltenix.analytics.internal.backend.Identifiers
import com.eltenix.analytics.internal.backend.Versions
import com.eltenix.analytics.internal.domain.DeviceIdentifiers
import com.eltenix.analytics.internal.domain.Project
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.platform.ApplicationData
import com.eltenix.analytics.internal.platform.DeviceConstants

import sdk.core.data.model.device.info.DeviceInfo

internal interface IStateManager {
    val activeProject: Project
    val activeUser: User
    fun getInactiveUser(): List<User>
    fun getActiveDeviceIdentifiers(): DeviceIdentifiers
    fun activateUser(userId: String)
    fun replaceUserId(user: User, userId: String)
    fun getAllUsers(): List<User>
    fun getIdentifiers(user: User): Identifiers
    fun updateDeviceIdentifiers(eltenixId: Long?, crossPlatformEltenixId: Long?, eltenixIdTimestamp: Long?)
    fun getDeviceConstants(): DeviceConstants
    fun getDeviceInfo(): DeviceInfo
    fun getVersion(): Versions
    fun getApplicationData(): ApplicationData
}
