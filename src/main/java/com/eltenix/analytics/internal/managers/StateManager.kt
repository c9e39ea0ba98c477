/*
 * Holds the active project, active user and cached device identifiers for the session; these are
 * built once in init and kept in step by the methods below. Device data and SDK-version checks go
 * through DeviceManager, while project and user records go through CoreManager. Identifier lookups
 * and device info read the cached deviceIdentifiers, which getActiveDeviceIdentifiers refreshes
 * and updateDeviceIdentifiers writes through to storage.
 */
package com.eltenix.analytics.internal.managers

import com.eltenix.analytics.internal.backend.Identifiers
import com.eltenix.analytics.internal.backend.Versions
import com.eltenix.analytics.internal.domain.DeviceIdentifiers
import com.eltenix.analytics.internal.domain.Project
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.migrator.IMigration
import com.eltenix.analytics.internal.platform.ApplicationData
import com.eltenix.analytics.internal.platform.DeviceConstants

import sdk.core.data.model.device.info.DeviceInfo

internal class StateManager(
    deviceManager: DeviceManager,
    coreManager: CoreManager,
    userId: String?,
    migration: IMigration
) : IStateManager {

    var deviceManager: DeviceManager = deviceManager
    var coreManager: CoreManager = coreManager

    private val sdkVersionName: String
    private val sdkVersionCode: Long
    private val appVersion: String

    override var activeProject: Project
        private set
    /**
     * Set in init and replaced only by getActiveDeviceIdentifiers; the other methods change this
     * same instance.
     */
    private lateinit var deviceIdentifiers: DeviceIdentifiers
    override var activeUser: User
        private set

    init {
        sdkVersionName = deviceManager.getAppVersion().sdkVersionName
        sdkVersionCode = deviceManager.getAppVersion().sdkVersionCode
        appVersion = deviceManager.getAppVersion().appVersion
        // Routes backend id updates from CoreManager into updateDeviceIdentifiers, which stores
        // them on the cached identifiers.
        coreManager.onSdkConfigUpdate = this::updateDeviceIdentifiers
        activeProject = coreManager.createOrActivateProject()

        // The project must be activated first, because identifiers are stored per project id.
        deviceIdentifiers = deviceManager.initializeDeviceId(
            project = activeProject
        )
        // Called for its side effect of storing the current version; only a true result is logged,
        // while the first run (null) and an unchanged version (false) stay silent.
        val sdkVersionChanged = deviceManager.sdkVersionIsChanged()
        if (sdkVersionChanged == true) {
            Logger.debug("SDK version updated", null)
        }

        val deviceId: String = deviceIdentifiers.deviceIdentifier

        migration.migrateData(
            project = activeProject
        )
        // An empty userId gives the default user keyed by the device id, a non-empty one gives a
        // named user with setByDefault false, and null uses the device id as the user with
        // setByDefault true.
        activeUser = when {
            userId == "" -> coreManager.createOrActivateDefaultUser(
                userId = deviceId,
                project = activeProject
            )
            userId != null -> coreManager.createOrActivateUser(
                userId,
                activeProject,
                false
            )
            else -> coreManager.createOrActivateUser(
                deviceId,
                activeProject,
                true
            )
        }
    }

    override fun getInactiveUser(): List<User> =
        getAllUsers().filter { it.idKey != activeUser.idKey && it.projectId == activeProject.idKey }

    override fun getActiveDeviceIdentifiers(): DeviceIdentifiers {
        // Reruns the device id check, so an advertising id that changed since init is stored and
        // the cached identifiers are replaced.
        deviceIdentifiers = deviceManager.initializeDeviceId(activeProject)
        return deviceIdentifiers
    }

    override fun getAllUsers(): List<User> =
        coreManager.getAllUsers().filter { it.projectId == activeProject.idKey }

    override fun activateUser(userId: String) {
        activeUser = when (userId) {
            "" -> coreManager.createOrActivateDefaultUser(
                userId = deviceIdentifiers.deviceIdentifier,
                project = activeProject
            )
            else -> coreManager.createOrActivateUser(
                userId,
                activeProject,
                false
            )
        }
    }

    override fun replaceUserId(user: User, userId: String) {
        val updateUser: User = coreManager.replaceUserId(user, userId)
        // Only a change to the active user clears the backend ids, setting all three to null and
        // saving them.
        if (updateUser.idKey == activeUser.idKey) {
            activeUser = updateUser
            updateDeviceIdentifiers(null, null, null)
        }
    }

    /**
     * Device fields come from the cached identifiers, not from storage, so they reflect the last
     * init, refresh or update.
     */
    override fun getIdentifiers(user: User): Identifiers {
        return Identifiers(
            deviceId = deviceIdentifiers.deviceIdentifier,
            previousDeviceId = deviceIdentifiers.previousDeviceIdentifier,
            userId = user.userId,
            previousUserId = user.previousUserId,
            eltenixId = deviceIdentifiers.eltenixId,
            crossPlatformEltenixId = deviceIdentifiers.crossPlatformEltenixId,
            eltenixIdTimestamp = deviceIdentifiers.eltenixIdTimestamp
        )
    }

    /**
     * Build version and exclude version are set only when the project provides them; otherwise
     * they are left as Versions sets them.
     */
    override fun getVersion(): Versions {
        val buildVersionProject = activeProject.applicationBuildVersion
        val excludeVersion = activeProject.configuration.exclude?.version
        val version = Versions(
            sdkVersionName,
            sdkVersionCode,
            appVersion,
            sbsConfigVersion = activeProject.configuration.sbsConfigVersion,
        )
        buildVersionProject?.also { version.appBuildVersion = it }
        excludeVersion?.let { version.excludeVersion = it }
        return version
    }

    override fun getApplicationData() = deviceManager.getAppVersion()

    override fun getDeviceConstants(): DeviceConstants = deviceManager.getDeviceConstants()

    override fun getDeviceInfo(): DeviceInfo = deviceManager.getDeviceInfo(deviceIdentifiers)

    override fun updateDeviceIdentifiers(
        eltenixId: Long?,
        crossPlatformEltenixId: Long?,
        eltenixIdTimestamp: Long?
    ) {
        // Changes the cached instance, so getIdentifiers reflects the new values at once, and then
        // saves them under the active project.
        deviceIdentifiers.eltenixId = eltenixId
        deviceIdentifiers.crossPlatformEltenixId = crossPlatformEltenixId
        deviceIdentifiers.eltenixIdTimestamp = eltenixIdTimestamp
        deviceManager.updateIdentifiersRepository(deviceIdentifiers, activeProject)
    }

}
