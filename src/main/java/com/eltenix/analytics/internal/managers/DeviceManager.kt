/*
 * Resolves and stores the per-project device identifiers, and reports device, app and SDK-version
 * data read from the platform. The device id is the advertising token when it is usable; otherwise
 * it is one install-wide UUID kept in its own repository. Identifier rows are matched by project,
 * while SDK version metadata lives in a single row of the tools repository. getDeviceInfo and
 * updateIdentifiersRepository take the DeviceIdentifiers returned by initializeDeviceId.
 */
package com.eltenix.analytics.internal.managers

import com.eltenix.analytics.internal.domain.ElteNixUuid
import com.eltenix.analytics.internal.domain.DeviceIdentifiers
import com.eltenix.analytics.internal.domain.Project
import com.eltenix.analytics.internal.domain.SdkTools
import com.eltenix.analytics.internal.domain.ToolsKeys
import com.eltenix.analytics.internal.platform.AdvertisingIdResult
import com.eltenix.analytics.internal.platform.ApplicationData
import com.eltenix.analytics.internal.platform.DeviceConstants
import com.eltenix.analytics.internal.platform.IPlatform
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.IRepository
import com.eltenix.analytics.internal.utils.isInvalidAdvertisingId

import sdk.core.data.model.device.info.DeviceInfo
import com.eltenix.analytics.internal.storage.sqlite.FilterValue

import org.json.JSONArray
import org.json.JSONObject

internal class DeviceManager(
    private val platform: IPlatform,
    private val identifiersRepository: IRepository,
    private val elteNixUuidRepository: IRepository,
    private val toolsStorage: IRepository
) : IDeviceManager {

    override fun initializeDeviceId(project: Project): DeviceIdentifiers {
        // Only the row whose projectId matches this project is used, so each project keeps its own
        // identifiers.
        val identifiers = identifiersRepository.getAll(DeviceIdentifiers.columnsTypes)
            .firstOrNull { (it as DeviceIdentifiers).projectId == project.idKey } as DeviceIdentifiers?
        val advertisingToken = when (val adId = platform.advertisingId) {
            is AdvertisingIdResult.AdvertisingId -> adId.token
            else -> null
        }

        // Without a usable advertising id the stored eltenix UUID identifies the device
        val id = if (advertisingToken == null || advertisingToken.isInvalidAdvertisingId())
            getOrCreateElteNixUuid()
        else
            advertisingToken


        // There are three outcomes: with no row a new one is inserted, with a different id the
        // stored row is rotated, and with an unchanged id the row is returned as read.
        when {
            identifiers == null -> {
                // The uuid field holds the install UUID even when deviceIdentifier is the
                // advertising token; this second call reuses the row that the first call may have
                // just inserted.
                val newIdentifiers = DeviceIdentifiers(
                    projectId = project.idKey,
                    deviceIdentifier = id,
                    uuid = getOrCreateElteNixUuid()
                )
                identifiersRepository.insert(newIdentifiers)
                return newIdentifiers
            }
            identifiers.deviceIdentifier != id -> {
                // The old id is kept as previousDeviceIdentifier; for example, token A replaced by
                // token B stores A here and B as the current id.
                identifiers.previousDeviceIdentifier = identifiers.deviceIdentifier
                identifiers.deviceIdentifier = id
                // The backend-assigned ids are cleared along with the id change and stay null
                // until they are set again through updateIdentifiersRepository.
                identifiers.eltenixId = null
                identifiers.crossPlatformEltenixId = null
                identifiers.eltenixIdTimestamp = null
                identifiersRepository.update(
                    filters = listOf(
                        EventParam("_id", FilterValue.IdFilterValue(identifiers.idKey))
                    ),
                    element = identifiers
                )
            }
        }

        return identifiers
    }

    override fun getDeviceInfo(deviceIdentifiers: DeviceIdentifiers): DeviceInfo {
        val constants = platform.deviceConstants
        val resolution = platform.deviceResolution
        val advertisingId = platform.advertisingId
        // When there is no advertising id result, ad tracking is reported as limited and the token
        // as null.
        val adTrackingEnabled = when (advertisingId) {
            is AdvertisingIdResult.AdvertisingId -> advertisingId.isLimitAdTrackingEnabled
            else -> true
        }
        val token = when (advertisingId) {
            is AdvertisingIdResult.AdvertisingId -> advertisingId.token
            else -> null
        }
        // isRooted is sent as 1 or 0, and eltenixId carries the install UUID rather than the
        // advertising-based device id.
        return DeviceInfo(
            version = constants.deviceVersionKey,
            os = constants.osKey,
            screenDPI = resolution.screenDPI,
            screenResolution = resolution.screenResolution,
            screenInches = resolution.screenInches,
            manufacturer = constants.manufacturer,
            model = constants.model,
            timeZoneOffset = constants.timezoneOffset,
            isRooted = if (constants.isRooted) 1 else 0,
            isLimitAdTrackingEnabled = adTrackingEnabled,
            userAgent = constants.userAgent,
            androidId = constants.androidId,
            advertisingId = token,
            eltenixId = deviceIdentifiers.uuid,
            odin = constants.odin
        )
    }

    override fun getAppVersion(): ApplicationData = platform.applicationData

    override fun getDeviceConstants(): DeviceConstants = platform.deviceConstants

    override fun updateIdentifiersRepository(
        deviceIdentifiers: DeviceIdentifiers,
        project: Project
    ) {
        // The filter matches on both projectId and the row _id, so the row must belong to this
        // project as well as carry this _id.
        identifiersRepository.update(
            filters = listOf(
                EventParam("projectId", FilterValue.IdFilterValue(project.idKey)),
                EventParam("_id", FilterValue.IdFilterValue(deviceIdentifiers.idKey))
            ),
            element = deviceIdentifiers
        )
    }

    /**
     * Returns null on the first run, when no tools row exists and one is created with the current
     * version. Returns true when the stored version differs and has been overwritten, and false
     * when it matches.
     */
    override fun sdkVersionIsChanged(): Boolean? {
        val version = platform.applicationData.sdkVersionName
        val sdkTools = toolsStorage.getAll(SdkTools.columnsTypes).firstOrNull() as SdkTools?
        return if (sdkTools == null) {

            val result = JSONObject()
                .accumulate(ToolsKeys.SdkVersion.value, version)
            // Metadata is stored as a JSON array holding one object, whose key is
            // ToolsKeys.SdkVersion.value and whose value is the SDK version name.
            val metadata = JSONArray().put(result).toString()

            toolsStorage.insert(SdkTools(metadata = metadata))
            null
        } else {
            val oldVersion = sdkTools.getMetadataByKey(ToolsKeys.SdkVersion)
            // Example: a stored 1.2.0 with a current 1.3.0 rewrites the row to 1.3.0 and returns
            // true, and a second call then returns false.
            when (oldVersion != version) {
                true -> {
                    sdkTools.updateMetadataByKey(ToolsKeys.SdkVersion, version)

                    toolsStorage.update(
                        filters = listOf(
                            EventParam("_id", FilterValue.IdFilterValue(sdkTools.idKey))
                        ),
                        element = sdkTools
                    )
                    true
                }
                else -> {
                    false
                }
            }
        }
    }

    /**
     * The first stored uuid is reused for the whole install. A new one is taken from the
     * platform's eltenixUDID and inserted only when none is stored.
     */
    private fun getOrCreateElteNixUuid(): String {
        val elteNixUuid =
            elteNixUuidRepository.getAll(ElteNixUuid.columnsTypes).firstOrNull() as ElteNixUuid?
        if (elteNixUuid == null) {
            val uuid = ElteNixUuid(
                elteNixUUID = platform.deviceConstants.eltenixUDID
            )
            elteNixUuidRepository.insert(uuid)
            return uuid.elteNixUUID
        } else {
            return elteNixUuid.elteNixUUID
        }
    }
}
