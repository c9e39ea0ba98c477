package com.eltenix.analytics.internal.core

import com.eltenix.analytics.internal.managers.CoreManager
import com.eltenix.analytics.internal.managers.DeviceManager
import com.eltenix.analytics.internal.managers.StateManager
import com.eltenix.analytics.internal.migrator.Migration
import com.eltenix.analytics.internal.network.Network
import com.eltenix.analytics.internal.queue.QueueManager
import org.robolectric.RuntimeEnvironment
import stubs.server.AnalyticsServer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Test helpers: the parts joined as CoreInitializer joins them, the server stand-in, and a wait
 * for the SDK's queues.
 */
internal object TestWorld {
    val app get() = RuntimeEnvironment.getApplication()

    fun coreManager(factory: CoreFactory, appKey: String = "app-key") =
        CoreManager(appKey, factory.projectStorage, factory.userStorage)

    fun deviceManager(factory: CoreFactory) =
        DeviceManager(factory.platform, factory.identifiersStorage, factory.elteNixUuidStorage, factory.toolsStorage)

    fun stateManager(factory: CoreFactory = CoreFactory(app), userId: String? = null, appKey: String = "app-key") =
        StateManager(deviceManager(factory), coreManager(factory, appKey), userId, Migration(appKey, factory, app))

    /**
     * A started server stand-in on a free port, with the SDK's server setting pointed at it.
     */
    fun server(): AnalyticsServer = AnalyticsServer().start().also {
        System.setProperty(Network.SERVER_URL_PROPERTY, it.url)
    }

    /**
     * Waits until every task queued so far on the three queues has run, twice over, so that tasks
     * the first round queued run too.
     */
    fun drain() = repeat(3) {
        listOf<(() -> Unit) -> Unit>(QueueManager::runIncoming, QueueManager::runNetwork, QueueManager::runAntiCheatQueue)
            .forEach { run ->
                val latch = CountDownLatch(1)
                run { latch.countDown() }
                latch.await(20, TimeUnit.SECONDS)
            }
    }
}
