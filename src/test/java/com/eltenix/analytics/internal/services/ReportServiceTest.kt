/*
 * Follows events through the report service. addEvent queues raw JSON, packReport moves the queued
 * events into one stored report, and sendReports posts the stored reports. Sent reports are
 * deleted after a successful post and kept when the server cannot be reached.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.core.CoreFactory
import com.eltenix.analytics.internal.core.ServicesFactory
import com.eltenix.analytics.internal.core.TestWorld
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReportServiceTest {
    private val server = TestWorld.server()

    @After fun stop() = server.stop()

    @Test fun eventsPackedSentAndKeptOnFailure() {
        val factory = CoreFactory(TestWorld.app)
        val reports = ServicesFactory.getInstance(TestWorld.stateManager(factory), factory).reportService
        reports.addEvent("""{"n":1}""")
        reports.addEvent("""{"n":2}""")
        reports.packReport()
        // Packing empties the event queue.
        assertTrue(reports.getEvents().isEmpty())
        val events = JSONObject(reports.getReports().single().json).getJSONArray("events")
        // The packed report keeps events in the order they were added.
        assertEquals("[1, 2]", List(events.length()) { events.getJSONObject(it).getInt("n") }.toString())

        reports.sendReports()
        // The server received exactly the packed events array inside its report object.
        assertEquals(events.toString(), server.reports().single().getJSONObject("report").getJSONArray("events").toString())
        assertTrue(reports.getReports().isEmpty())

        reports.addEvent("""{"n":3}""")
        reports.packReport()
        server.stop()
        reports.sendReports()
        // With the server stopped the send fails, and the packed report stays stored for a later
        // send.
        assertEquals(1, reports.getReports().size)
    }
}
