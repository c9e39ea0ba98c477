package com.eltenix.example

import android.app.Activity
import com.eltenix.analytics.external.analytics.DTDAnalytics
import com.eltenix.analytics.external.analytics.DTDAnalyticsConfiguration
import com.eltenix.analytics.external.anticheat.DTDAntiCheat
import com.eltenix.analytics.internal.core.Core
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.AnalyticsServer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The SDK as an app uses it, hosted by Robolectric, against the analytics server stand-in.
 * It shows; it does not test.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleApp {

    @Test
    fun run() {
        val server = AnalyticsServer().start()
        System.setProperty("eltenix.analytics.server", server.url)
        println("Analytics server stand-in at ${server.url}")

        DTDAnalytics.initialize("example-app-key", DTDAnalyticsConfiguration(), RuntimeEnvironment.getApplication())
        // The app comes to the foreground, then goes to the background, which sends the queued events.
        val activity = Robolectric.buildActivity(Activity::class.java).setup()

        // Polls until the analytics logic exists and the active user's identifiers carry an
        // eltenixId from the server; on timeout the result is null, which is why identifiers is
        // read with safe calls below.
        val identifiers = waitFor {
            val logic = Core.analyticsProxy.analyticsLogic ?: return@waitFor null
            val stateManager = logic.servicesFactory.stateManager
            stateManager.getIdentifiers(stateManager.activeUser).takeIf { it.eltenixId != null }
        }
        // The !! assumes analyticsLogic was set during the wait; if the wait timed out before it
        // existed, this line throws.
        val stateManager = Core.analyticsProxy.analyticsLogic!!.servicesFactory.stateManager
        println("Device id: ${identifiers?.deviceId}")
        println("Eltenix id from the server: ${identifiers?.eltenixId}")
        println("Session id: ${stateManager.activeUser.sessionId}")
        println("Server time: ${stateManager.activeProject.configuration.serverTime}")

        // Stopping the only started activity drops LifecycleRepository's started count to zero,
        // which it reports as going to the background.
        activity.pause().stop()
        waitFor { server.reports().takeIf { it.isNotEmpty() } }
        server.reports().forEach { println("Report received by the server: ${it.getJSONObject("report")}") }

        // The latch lets this thread wait for the callback; the result of await is ignored, so the
        // run goes on after 20 seconds even without an answer.
        val verified = CountDownLatch(1)
        DTDAntiCheat.verifyPayment("example-receipt", "example-signature", "example-public-key") { response ->
            println("Verify response: $response")
            verified.countDown()
        }
        verified.await(20, TimeUnit.SECONDS)

        // The safe calls skip stopping the timers when the analytics logic never came up.
        Core.analyticsProxy.analyticsLogic?.timers?.stopTimers()
        server.stop()
    }

    /**
     * Evaluates value up to 200 times, sleeping 100 ms after each null, and returns the first
     * non-null result; that is roughly 200 × 100 ms = 20 seconds, and null when nothing arrives.
     */
    private fun <T> waitFor(value: () -> T?): T? {
        repeat(200) {
            value()?.let { return it }
            Thread.sleep(100)
        }
        return null
    }
}
