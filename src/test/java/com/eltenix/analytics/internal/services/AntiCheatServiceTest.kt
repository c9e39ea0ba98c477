/*
 * Tests the anti-cheat service against TestWorld's local HTTP server: receipt checks, including
 * the error when the server is down, and the server time and saved time kept in the active
 * project. The factory, state and service are built lazily, so each test creates them the first
 * time it uses them. The server is stopped after every test.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.external.anticheat.DTDReceiptStatus
import com.eltenix.analytics.internal.core.CoreFactory
import com.eltenix.analytics.internal.core.ServicesFactory
import com.eltenix.analytics.internal.core.TestWorld
import com.eltenix.analytics.internal.domain.Configuration
import com.eltenix.analytics.internal.domain.Project
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sdk.core.module.data.billing.receipt.Receipt

@RunWith(RobolectricTestRunner::class)
class AntiCheatServiceTest {
    private val server = TestWorld.server()
    private val factory by lazy { CoreFactory(TestWorld.app) }
    private val state by lazy { TestWorld.stateManager(factory) }
    private val antiCheat by lazy { ServicesFactory.getInstance(state, factory).antiCheatService }

    @After fun stop() = server.stop()

    @Test fun receiptStatusFromServer() {
        server.markReceiptValid("good")
        // Each call builds a receipt with the same signature and key, so only the receipt string
        // decides the result.
        val status = { r: String -> antiCheat.receiveReceiptStatus(Receipt(r, "sig", "key")).receiptStatus }
        // A receipt the server was not told about comes back as not valid.
        assertEquals(DTDReceiptStatus.ReceiptNotValid, status("unknown"))
        assertEquals(DTDReceiptStatus.ReceiptValid, status("good"))
        server.stop()
        // With the server stopped the request fails, and the status becomes a server error rather
        // than not valid.
        assertEquals(DTDReceiptStatus.ReceiptServerError, status("good"))
    }

    @Test fun serverAndSavedTime() {
        state.activeProject.configuration = Configuration(serverTime = 42)
        // Server time comes from the active project's configuration.
        assertEquals(42L, antiCheat.receiveServerTime())
        val before = System.currentTimeMillis()
        val now = antiCheat.receiveSavedTime()
        // Before any time is saved, the saved time is the current clock.
        assertTrue(now in before..System.currentTimeMillis())
        antiCheat.saveTime(12345)
        // saveTime writes to the single project row, and later reads return that value.
        assertEquals(12345L, factory.projectStorage.getAll(Project.columnsTypes).filterIsInstance<Project>().single().savedTime)
        assertEquals(12345L, antiCheat.receiveSavedTime())
    }
}
