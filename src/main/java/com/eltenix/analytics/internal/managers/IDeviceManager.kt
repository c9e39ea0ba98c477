/*
 * Declares how a project's device identifiers are resolved and persisted, how device info is built
 * from them, and how platform constants, app data and an SDK version change check are exposed.
 */
package com.eltenix.analytics.internal.managers

import com.eltenix.analytics.internal.domain.DeviceIdentifiers
import com.eltenix.analytics.internal.domain.Project
import com.eltenix.analytics.internal.platform.ApplicationData
import com.eltenix.analytics.internal.platform.DeviceConstants

import sdk.core.data.model.device.info.DeviceInfo

internal interface IDeviceManager {
    fun initializeDeviceId(
        project: Project
    ): DeviceIdentifiers

    fun getDeviceInfo(deviceIdentifiers: DeviceIdentifiers): DeviceInfo
    fun getDeviceConstants(): DeviceConstants
    fun getAppVersion(): ApplicationData
    fun updateIdentifiersRepository(deviceIdentifiers: DeviceIdentifiers, project: Project)
    fun sdkVersionIsChanged(): Boolean?
}
