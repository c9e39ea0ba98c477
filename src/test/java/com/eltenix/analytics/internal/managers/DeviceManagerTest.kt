/*
 * Checks how DeviceManager picks and stores a device identifier from advertising info, and how it
 * detects a change of SDK version. Each test uses a factory on the Robolectric application, and
 * the advertising info is reset after each test so that one test's value does not carry into the
 * next.
 */
package com.eltenix.analytics.internal.managers

import com.eltenix.analytics.internal.core.CoreFactory
import com.eltenix.analytics.internal.core.TestWorld
import com.eltenix.analytics.internal.domain.DeviceIdentifiers
import com.eltenix.analytics.internal.domain.ElteNixUuid
import com.eltenix.analytics.internal.domain.SdkTools
import com.eltenix.analytics.internal.domain.ToolsKeys
import com.eltenix.analytics.internal.platform.Platform
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.FilterValue.IdFilterValue
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.playservices.PlayServices
import stubs.playservices.PlayServices.AdvertisingIdInfo

@RunWith(RobolectricTestRunner::class)
class DeviceManagerTest {
    private val factory = CoreFactory(TestWorld.app)
    private val dm = TestWorld.deviceManager(factory)

    @After fun reset() { PlayServices.advertisingIdInfo = null }

    private fun stored() = factory.identifiersStorage.getAll(DeviceIdentifiers.columnsTypes).single() as DeviceIdentifiers

    @Test fun deviceIdFollowsAdvertisingId() {
        // With no advertising info, the stored row uses the generated uuid and leaves one field
        // null.
        val project = TestWorld.coreManager(factory).createOrActivateProject()
        val id = dm.initializeDeviceId(project).idKey
        val uuid = (factory.elteNixUuidStorage.getAll(ElteNixUuid.columnsTypes).single() as ElteNixUuid).elteNixUUID
        assertEquals(DeviceIdentifiers(id, project.idKey, uuid, null, uuid), stored())
        // Gives the row server ids, so the next steps can show whether they survive new
        // advertising info.
        dm.updateIdentifiersRepository(stored().copy(eltenixId = 1, crossPlatformEltenixId = 2, eltenixIdTimestamp = 3), project)

        // With this advertising info, the device identifier stays at the uuid and eltenixId stays
        // 1.
        PlayServices.advertisingIdInfo = AdvertisingIdInfo("00000000-0000-0000-0000-000000000000", true)
        assertEquals(uuid, dm.initializeDeviceId(project).deviceIdentifier)
        assertEquals(1L, stored().eltenixId)

        // An advertising id with limit tracking off replaces the uuid as device identifier; the
        // row keeps its id and holds the uuid in its other two fields.
        PlayServices.advertisingIdInfo = AdvertisingIdInfo("ad-1", false)
        dm.initializeDeviceId(project)
        assertEquals(DeviceIdentifiers(id, project.idKey, "ad-1", uuid, uuid), stored())
        // The device info reports the model, the uuid as eltenixId, the advertising id and the
        // limit flag.
        val info = dm.getDeviceInfo(stored())
        assertEquals(listOf(factory.platform.deviceConstants.model, uuid, "ad-1", false),
            listOf(info.model, info.eltenixId, info.advertisingId, info.isLimitAdTrackingEnabled))
    }

    @Test fun sdkVersionIsChanged() {
        fun tools() = factory.toolsStorage.getAll(SdkTools.columnsTypes).single() as SdkTools
        // The first call returns null and leaves one tools row; the next call, with nothing
        // changed, returns false.
        assertNull(dm.sdkVersionIsChanged())
        assertEquals(false, dm.sdkVersionIsChanged())
        // Overwriting the stored version with 1.0.0 makes the check return true and store the
        // current SDK version name.
        factory.toolsStorage.update(listOf(EventParam("_id", IdFilterValue(tools().idKey))),
            SdkTools(metadata = """[{"sdkVersion":"1.0.0"}]"""))
        assertEquals(true, dm.sdkVersionIsChanged())
        assertEquals(Platform.SDK_VERSION_NAME, tools().getMetadataByKey(ToolsKeys.SdkVersion))
    }
}
