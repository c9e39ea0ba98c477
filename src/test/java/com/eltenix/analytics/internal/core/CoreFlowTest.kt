/*
 * Drives the whole SDK under Robolectric against a local test server. Each test clears Core's
 * initialized flag and analytics proxy, initializes through the public entry point, and waits for
 * the SDK's queues to empty. It then checks the database rows, the queued events and the reports
 * the server received. Timers and the server are stopped after each test.
 */
package com.eltenix.analytics.internal.core

import android.app.Activity
import android.util.Log
import app.storage.model.StoredEvent
import com.eltenix.analytics.external.DTDTrackingStatus
import com.eltenix.analytics.external.analytics.DTDAnalytics
import com.eltenix.analytics.external.analytics.DTDAnalyticsConfiguration
import com.eltenix.analytics.external.anticheat.DTDAntiCheat
import com.eltenix.analytics.external.anticheat.DTDReceiptStatus
import com.eltenix.analytics.external.anticheat.DTDVerifyResponse
import com.eltenix.analytics.internal.domain.DeviceIdentifiers
import com.eltenix.analytics.internal.domain.Project
import com.eltenix.analytics.internal.domain.User
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSystemClock
import sdk.analytics.engine.core.domain.entities.people.LongValue
import sdk.analytics.engine.core.network.messaging.model.PushCategory
import sdk.core.impl.modules.entities.events.AliveEvent
import sdk.core.impl.modules.logic.analytics.*
import stubs.server.AnalyticsServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CoreFlowTest {
    private lateinit var server: AnalyticsServer

    @Before fun setUp() {
        // Initialize refuses a second call while this flag is set, so each test clears it first.
        Core.isInitialized = false
        // A fresh proxy drops the previous test's logic, so start returns null unless this run
        // creates one.
        Core.analyticsProxy = AnalyticsProxy()
        server = TestWorld.server()
    }

    @After fun tearDown() {
        // Stops the timers of whichever logic the last start left behind, if there is one.
        Core.analyticsProxy.analyticsLogic?.timers?.stopTimers()
        server.stop()
    }

    /**
     * Initializes with the given tracking status and key, drains the queues, and returns the logic
     * the proxy then holds, or null when initialization produced none.
     */
    private fun start(tracking: DTDTrackingStatus = DTDTrackingStatus.Unknown, key: String = "app-key"): AnalyticsLogic? {
        DTDAnalytics.initialize(key, DTDAnalyticsConfiguration().apply { trackingAvailability = tracking }, TestWorld.app)
        TestWorld.drain()
        return Core.analyticsProxy.analyticsLogic
    }

    /**
     * The events waiting in the report service, each parsed from its stored JSON.
     */
    private fun AnalyticsLogic.queued() = servicesFactory.reportService.getEvents().map { JSONObject(it.json) }
    private fun AnalyticsLogic.codes() = queued().map { it.getString("code") }
    private fun sent() = server.reports().map { it.getJSONObject("report") }
    /**
     * Flattens the events array of every received report into one list.
     */
    private fun sentEvents() = sent().flatMap { r -> r.getJSONArray("events").let { a -> List(a.length()) { a.getJSONObject(it) } } }
    /**
     * Error messages logged under the SDK's log tag, which the initialization checks below search.
     */
    private fun errors() = ShadowLog.getLogsForTag("ElteNix").filter { it.type == Log.ERROR }.map { it.msg }

    @Test fun startStoresStateAndAppliesServerConfig() {
        // Another project first, so this key's project and identifiers rows get different ids.
        CoreFactory(TestWorld.app).projectStorage.insert(Project(applicationKey = "old-key"))
        val factory = start()!!.servicesFactory
        val state = factory.stateManager
        val coreFactory = factory.coreFactory
        // Picks this key's project out of the two project rows.
        val project = coreFactory.projectStorage.getAll(Project.columnsTypes).map { it as Project }.single { it.applicationKey == "app-key" }
        val user = coreFactory.userStorage.getAll(User.columnsTypes).single() as User
        val ids = coreFactory.identifiersStorage.getAll(DeviceIdentifiers.columnsTypes).single() as DeviceIdentifiers
        // The user links to the project by its row id and takes the device identifier as its user
        // id.
        assertEquals(project.idKey, user.projectId)
        assertEquals(ids.deviceIdentifier, user.userId)
        assertNotNull(user.sessionId)
        assertEquals(user.sessionId, state.activeUser.sessionId)
        // The stored identifiers and the state manager both carry the eltenixId 1000 that the
        // server's config supplied.
        assertEquals(1000L, ids.eltenixId)
        assertEquals(1000L, state.getIdentifiers(state.activeUser).eltenixId)
        assertNotEquals(0L, project.configuration.serverTime)

        // A second start without clearing the flag only logs an error.
        start()
        assertTrue(errors().any { "already initialized" in it })

        Core.isInitialized = false
        Core.analyticsProxy = AnalyticsProxy()
        // After a reset, a blank key made of a single space creates no logic and logs a blank-key
        // error.
        assertNull(start(key = " "))
        assertTrue(errors().any { "blank" in it })
    }

    @Test fun disableEmptiesQueuesAndSendsStatusAtOnce_enableQueuesStatus() {
        val first = start()!!
        // Builds up a packed report, a queued event and a stored accrual, so the disabled start
        // has something to empty.
        first.servicesFactory.reportService.packReport()
        first.events.addEvent(AliveEvent(1))
        first.servicesFactory.coreFactory.currencyAccrualResourcesStorage.insert(StoredEvent(json = "{}"))
        // Stops the first logic's timers, so that only the restarted logic can run timers.
        first.timers.stopTimers()

        Core.isInitialized = false
        // Restarting with tracking disabled empties the queued events and accruals, leaves the
        // timers stopped, and sends one status event at once.
        val off = start(DTDTrackingStatus.Disable)!!
        assertTrue(off.queued().isEmpty())
        assertTrue(off.currencyAccrualResources.getAll().isEmpty())
        assertFalse(off.timers.isRunning)
        // single() fails if anything from the first run was sent along with the status.
        val status = sentEvents().single()
        assertEquals("ts", status.getString("code"))
        assertFalse(status.getJSONObject("parameters").getBoolean("trackingAllowed"))

        Core.isInitialized = false
        // Enabling again queues the ts status instead of sending it, and it is the only queued
        // event.
        assertEquals(listOf("ts"), start(DTDTrackingStatus.Enable)!!.codes())
    }

    @Test fun lifecycleMovesSessionBetweenForegroundAndBackground() {
        val logic = start()!!
        val activity = logic.servicesFactory.activityService
        // setup() runs create, start and resume, which brings the app to the foreground.
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        TestWorld.drain()
        // Pausing and stopping sends the app to the background, and the session ends.
        controller.pause().stop()
        TestWorld.drain()
        assertFalse(activity.isActive())
        // The ue event may still be queued or may already be sent, so both places are searched.
        assertTrue("ue" in logic.codes() + sentEvents().map { it.getString("code") })
        controller.start()
        TestWorld.drain()
        assertTrue(activity.isActive())
    }

    @Test fun queuedEventsAreSentOnRequestTickAndOnFullQueue() {
        val logic = start()!!
        // A request tick packs and sends at once; the first report holds only the ss event queued
        // at start.
        RequestTimerHandler(logic)()
        TestWorld.drain()
        assertEquals(listOf("ss"), sentEvents().map { it.getString("code") })
        // After the send, neither queued events nor packed reports remain.
        assertTrue(logic.codes().isEmpty())
        assertTrue(logic.servicesFactory.reportService.getReports().isEmpty())

        // Queuing EVENTS_LIMIT alive events sends them without any tick, in one report of exactly
        // that many.
        repeat(AnalyticsLogic.EVENTS_LIMIT) { logic.events.addEvent(AliveEvent(1)) }
        TestWorld.drain()
        assertEquals(AnalyticsLogic.EVENTS_LIMIT, sent().last().getJSONArray("events").length())
        assertTrue(logic.codes().isEmpty())
    }

    @Test fun timerHandlersRecordAliveUpdateBackgroundTimeAndPackAccruals() {
        val logic = start()!!
        // While the session is active, the alive handler queues an event with code al.
        AliveTimerHandler(logic)()
        assertTrue("al" in logic.codes())

        val users = logic.servicesFactory.coreFactory.userStorage
        val before = (users.getAll(User.columnsTypes).single() as User).lastBackgroundTime!!
        // Advancing the clock 5 seconds makes the next background-time update store a larger
        // value.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        ActivityTimerHandler(logic)()
        assertTrue((users.getAll(User.columnsTypes).single() as User).lastBackgroundTime!! > before)

        // Two stored accruals become one ca event whose accruals array has two entries, and the
        // storage is emptied.
        listOf("""{"gold":1}""", """{"gems":2}""").forEach {
            logic.servicesFactory.coreFactory.currencyAccrualResourcesStorage.insert(StoredEvent(json = it))
        }
        CurrencyAccrualTimerHandler(logic)()
        val accrual = logic.queued().single { it.getString("code") == "ca" }
        assertEquals(2, accrual.getJSONObject("parameters").getJSONArray("accruals").length())
        assertTrue(logic.currencyAccrualResources.getAll().isEmpty())
    }

    @Test fun verifyPaymentAnswersNotValidAndSkipsEmptySignature() {
        start()
        var response: DTDVerifyResponse? = null
        // An unknown receipt gets ReceiptNotValid back through the callback.
        DTDAntiCheat.verifyPayment("unknown", "sig", "key") { response = it }
        var called = false
        // A receipt with an empty signature never reaches its callback.
        DTDAntiCheat.verifyPayment("unknown", "", "key") { called = true }
        TestWorld.drain()
        assertEquals(DTDReceiptStatus.ReceiptNotValid, response!!.receiptStatus)
        assertFalse(called)
    }

    @Test fun userCardReachesServerAndClearSendsAtOnce() {
        val logic = start()!!
        // The value set here reaches the server on the next request tick as coins 7 in the
        // report's people object.
        Core.peopleLogic.peopleService.setValue("coins", LongValue(7))
        RequestTimerHandler(logic)()
        TestWorld.drain()
        assertEquals(7, sent().last().getJSONObject("people").getInt("coins"))

        // Clearing the user sends a report at once, without a tick, and that report carries
        // peopleCleared.
        Core.peopleLogic.peopleService.clearUser()
        TestWorld.drain()
        assertTrue(sent().last().getBoolean("peopleCleared"))
    }

    @Test fun pushCategoriesReachHandler() {
        // The handler receives the category list exactly as the server holds it, id 1 named News.
        server.setPushCategories(mapOf("1" to "News"))
        start()
        var categories: List<PushCategory>? = null
        Core.messagingProxy.messagingLogic!!.getPushCategories { categories = it }
        TestWorld.drain()
        assertEquals(listOf(PushCategory("1", "News")), categories)
    }
}
