/*
 * Checks that CoreLog's level limits only what reaches logcat, seen through Robolectric's
 * ShadowLog, while the debug-event listener hears every message, even at LogLevel.No. The listener
 * and level live on the CoreLog object, so both are reset after each test.
 */
package com.eltenix.core.utils.log

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class CoreLogTest {
    @After fun reset() {
        CoreLog.setLogLevel(LogLevel.No)
        CoreLog.setDebugEvent(null)
    }

    @Test fun levelGatesLogcatButListenerGetsEverything() {
        val heard = mutableListOf<String>()
        CoreLog.setDebugEvent { m, _ -> heard.add(m) }
        CoreLog.setLogLevel(LogLevel.No)
        CoreLog.e("T", "e0")
        CoreLog.setLogLevel(LogLevel.Error)
        // At Error level the info message reaches only the listener.
        CoreLog.e("T", "e1"); CoreLog.i("T", "i1")
        CoreLog.setLogLevel(LogLevel.Info)
        CoreLog.i("T", "i2")
        assertEquals(listOf("e1", "i2"), ShadowLog.getLogsForTag("T").map { it.msg })
        assertEquals(listOf("e0", "e1", "i1", "i2"), heard)
    }
}
