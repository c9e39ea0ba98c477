/*
 * Stores one SdkTools row through a Repository over the real schema and checks that metadata can
 * be read and edited by key.
 */
package com.eltenix.analytics.internal.domain

import com.eltenix.analytics.internal.storage.Repository
import com.eltenix.analytics.internal.storage.SQLiteProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sdk.core.impl.modules.storage.sqlite.DatabaseConfig
import sdk.core.impl.modules.storage.sqlite.SqliteOpenHelper

@RunWith(RobolectricTestRunner::class)
class SdkToolsTest {
    @Test
    fun metadataStoredAndEditedByKey() {
        // The repository works on the sdkTools table of the configured database.
        val repo = Repository("sdkTools", SQLiteProvider(SqliteOpenHelper(RuntimeEnvironment.getApplication(), DatabaseConfig.instance)))
        repo.insert(SdkTools(metadata = """[{"sdkVersion":"1.0"}]"""))
        val tools = repo.getAll(SdkTools.columnsTypes).single() as SdkTools
        // The first row gets _id 1.
        assertEquals(SdkTools(1, """[{"sdkVersion":"1.0"}]"""), tools)
        assertEquals("1.0", tools.getMetadataByKey(ToolsKeys.SdkVersion))
        // The update changes the object's metadata text and keeps its array shape.
        tools.updateMetadataByKey(ToolsKeys.SdkVersion, "2.0")
        assertEquals("""[{"sdkVersion":"2.0"}]""", tools.metadata)

        // Metadata that is not JSON reads as an empty string, and an update leaves it as it was.
        val broken = SdkTools(metadata = "not json")
        assertEquals("", broken.getMetadataByKey(ToolsKeys.SdkVersion))
        broken.updateMetadataByKey(ToolsKeys.SdkVersion, "2.0")
        assertEquals("not json", broken.metadata)
    }
}
