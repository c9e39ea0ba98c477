/*
 * Checks that Versions leaves excludeVersion out of its JSON until it is set, and then writes it,
 * even when it is 0.
 */
package com.eltenix.analytics.internal.backend

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class VersionsTest {
    @Test fun excludeVersionSentOnlyOnceSet() {
        val v = Versions("1.0", 1)
        assertFalse(v.json.contains("excludeVersion"))
        v.excludeVersion = 0
        assertTrue(v.json.contains("\"excludeVersion\":0"))
    }
}
