/*
 * Exercises the state manager over real storage: one project per application key, the default user
 * and named users, device identifiers, and renaming users. Each TestWorld.stateManager call builds
 * a manager over the given factory's storages. Rereading through a new CoreFactory checks what a
 * fresh factory gets back from storage.
 */
package com.eltenix.analytics.internal.managers

import com.eltenix.analytics.internal.backend.Identifiers
import com.eltenix.analytics.internal.core.CoreFactory
import com.eltenix.analytics.internal.core.TestWorld
import com.eltenix.analytics.internal.domain.Project
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StateManagerTest {
    @Test fun projectUsersAndIdentifiers() {
        val factory = CoreFactory(TestWorld.app)
        // Another key's project and user, made before this key's project.
        val otherManager = TestWorld.coreManager(factory, "other")
        // Seeds another key's project and user first, so the later checks on project order and
        // user lookup must not pick up rows of a different application key.
        otherManager.createOrActivateUser("x", otherManager.createOrActivateProject(), false)

        val state = TestWorld.stateManager(factory)
        val def = state.activeUser
        val deviceId = state.getIdentifiers(def).deviceId
        // The default user takes the device id as its user id and is flagged as default.
        assertEquals(listOf(deviceId, true), listOf(def.userId, def.isDefault))
        assertEquals(def, TestWorld.stateManager(factory, userId = "").activeUser)
        assertEquals("bob", TestWorld.stateManager(factory, userId = "bob").activeUser.userId)
        // Projects come back in insertion order: first the seeded key, then the key that
        // stateManager uses by default.
        assertEquals(listOf("other", "app-key"), factory.projectStorage.getAll(Project.columnsTypes).map { (it as Project).applicationKey })

        // The three numbers set here reappear as the last three Identifiers fields when read back
        // through a fresh factory.
        state.updateDeviceIdentifiers(1, 2, 3)
        val reread = TestWorld.stateManager(CoreFactory(TestWorld.app), userId = "")
        assertEquals(state.activeProject.idKey, reread.activeProject.idKey)
        assertEquals(Identifiers(deviceId, null, deviceId, null, 1, 2, 3), reread.getIdentifiers(reread.activeUser))

        state.activateUser("bob")
        val bob = state.activeUser
        assertEquals(listOf(def), state.getInactiveUser())
        state.replaceUserId(def, "dflt")
        // Bob's identifiers report eltenixId 1, the first number set by updateDeviceIdentifiers,
        // after the default user was renamed.
        assertEquals(1L, state.getIdentifiers(bob).eltenixId)
        state.replaceUserId(bob, "rob")
        // Renaming records the old id as previousUserId: the default user becomes dflt with the
        // device id as its previous id.
        assertEquals(listOf(def.copy(userId = "dflt", previousUserId = deviceId)), state.getInactiveUser())
        val after = TestWorld.stateManager(CoreFactory(TestWorld.app), userId = "rob")
        // A reopened manager for rob reports rob with previous id bob; the fields not passed keep
        // the Identifiers constructor's defaults.
        assertEquals(Identifiers(deviceId, null, "rob", "bob"), after.getIdentifiers(after.activeUser))
    }
}
