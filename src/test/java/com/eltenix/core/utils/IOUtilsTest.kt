/*
 * Tests IOUtils file storage in Robolectric's files directory: saving, loading and deleting
 * DataStorage at the root or under a key directory, defaults for missing or empty files, string
 * files, and reading the level from a raw file. The application key is reset after each test
 * because the keyed save path depends on it.
 */
package com.eltenix.core.utils

import com.eltenix.core.logic.DataStorage
import com.eltenix.core.logic.SDKClient
import java.io.File
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class IOUtilsTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val name = DataStorage.NAME
    /**
     * With ad true the file lives under the application key's directory; otherwise it lives at the
     * files root.
     */
    private fun load(ad: Boolean = false) = IOUtils.loadStorage(ctx, DataStorage::class.java, name, ad)
    private fun save(level: Int, ad: Boolean = false) =
        IOUtils.saveStorage(ctx, DataStorage().apply { this.level = level }, name, ad)

    @After fun resetKey() = SDKClient.getInstance().setApplicationKey("")

    @Test fun savesLoadsAndDeletesAtRootAndUnderKey() {
        for (ad in listOf(false, true)) {
            SDKClient.getInstance().setApplicationKey(if (ad) "key" else "")
            assertTrue(save(7, ad))
            // Saved files get the suffix 1 after their name.
            assertTrue(File(ctx.filesDir, (if (ad) "key/" else "") + name + "1").isFile)
            assertEquals(7, load(ad).level)
            assertTrue(IOUtils.deleteStorage(ctx, name))
            // A second delete finds no file and returns false. deleteStorage also finds the keyed
            // file without being given ad.
            assertFalse(IOUtils.deleteStorage(ctx, name))
        }
    }

    @Test fun missingOrEmptyFileGivesDefault() {
        assertEquals(0, load().level) // missing: creates an empty file
        // The file left behind by that load is empty, and the next load still gives the default
        // level.
        assertEquals(0L, File(ctx.filesDir, name + "1").length())
        assertEquals(0, load().level) // empty
    }

    @Test fun stringRoundTrip() {
        IOUtils.saveString(ctx, "rec", "hello")
        assertEquals("hello", IOUtils.loadString(File(ctx.filesDir, "rec")))
    }

    @Test fun levelOneIsReadFromLegacyRawFile() {
        save(1)
        File(ctx.filesDir, "b1").writeBytes(byteArrayOf(0x78, 0x70, 0, 0, 0, 0x2a))
        // With level 1 saved, loadDataStorage takes its level from the raw file b1, expected here
        // to be 42.
        assertEquals(42, IOUtils.loadDataStorage(ctx).level)
    }
}
