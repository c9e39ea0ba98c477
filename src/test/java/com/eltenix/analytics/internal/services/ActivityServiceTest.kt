/*
 * Takes the activity service through a session: a first start, a stop that reports the time spent,
 * a restart within the timeout, and a start after the timeout. Each step checks that the active
 * user's session fields are written to user storage.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.core.CoreFactory
import com.eltenix.analytics.internal.core.ServicesFactory
import com.eltenix.analytics.internal.core.TestWorld
import com.eltenix.analytics.internal.domain.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActivityServiceTest {
    @Test fun startResumeTimeoutAndStop() {
        val factory = CoreFactory(TestWorld.app)
        val state = TestWorld.stateManager(factory)
        val activity = ServicesFactory.getInstance(state, factory).activityService
        val stored = { factory.userStorage.getAll(User.columnsTypes).filterIsInstance<User>().single() }
        // Stopping before any start returns null.
        assertNull(activity.stopActivity())

        // A first start reports a new session and stores its session id on the user row.
        assertTrue(activity.startActivity())
        assertNotNull(stored().sessionId)
        assertEquals(state.activeUser.sessionId, stored().sessionId)

        state.activeUser.lastForegroundTime = state.activeUser.lastForegroundTime!! - 2500
        // Moving the foreground time back by 2500 ms makes stop report 2, so the duration is
        // counted in seconds.
        assertEquals(2L, activity.stopActivity())
        assertEquals(state.activeUser.lastBackgroundTime, stored().lastBackgroundTime)
        // Restarting right after a stop falls within the session timeout, so no new session
        // starts.
        assertFalse(activity.startActivity())

        activity.stopActivity()
        // Placing the last background time one second past the configured timeout makes the next
        // start a new session.
        state.activeUser.lastBackgroundTime = System.currentTimeMillis() - state.activeProject.configuration.sessionTimeout - 1000
        assertTrue(activity.startActivity())
    }
}
