/*
 * Checks that a level saved in the legacy DataStorage file moves into the project on the next
 * state manager start, only for that key, and that the legacy file is then removed.
 */
package com.eltenix.analytics.internal.migrator

import com.eltenix.analytics.internal.core.CoreFactory
import com.eltenix.analytics.internal.core.TestWorld
import com.eltenix.analytics.internal.core.TestWorld.app
import com.eltenix.analytics.internal.domain.Project
import com.eltenix.core.logic.DataStorage
import com.eltenix.core.utils.IOUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MigrationTest {
    @Test fun legacyLevelMovesIntoProject() {
        val factory = CoreFactory(app)
        // With no legacy file yet, a new project has no current level.
        assertEquals(null, TestWorld.stateManager(factory, appKey = "plain").activeProject.currentLevel)

        IOUtils.saveStorage(app, DataStorage().apply { level = 7 }, DataStorage.NAME, false)
        assertEquals(7, TestWorld.stateManager(factory).activeProject.currentLevel)
        // Only the project created after the legacy save takes level 7; the earlier project keeps
        // null.
        assertEquals(mapOf("plain" to null, "app-key" to 7),
            factory.projectStorage.getAll(Project.columnsTypes).associate { (it as Project).applicationKey to it.currentLevel })
        // DataStorage files are saved under their name with the suffix 1, so this is the migrated
        // legacy file.
        assertFalse(File(app.filesDir, "DataStorage1").exists())
    }
}
