/*
 * Checks that push categories given to the test server reach the callback passed to
 * getPushCategories, which may answer asynchronously.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.core.CoreFactory
import com.eltenix.analytics.internal.core.ServicesFactory
import com.eltenix.analytics.internal.core.TestWorld
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sdk.analytics.engine.core.network.messaging.model.PushCategory
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MessagingServiceTest {
    private val server = TestWorld.server()

    @After fun stop() = server.stop()

    @Test fun pushCategoriesReachHandler() {
        server.setPushCategories(mapOf("c1" to "News"))
        val factory = CoreFactory(TestWorld.app)
        val services = ServicesFactory.getInstance(TestWorld.stateManager(factory), factory)
        // The blocking queue hands the callback's result to the test thread. poll waits up to 20
        // seconds and returns null on timeout, which fails the assertion.
        val got = LinkedBlockingQueue<List<PushCategory>>()
        services.messagingService.getPushCategories { got.put(it) }
        assertEquals(listOf(PushCategory("c1", "News")), got.poll(20, TimeUnit.SECONDS))
    }
}
