/*
 * Sets the legacy client's application key. If the legacy storage file exists, it copies its level
 * into the project, saves the project by app key, and deletes the file.
 */
package com.eltenix.analytics.internal.migrator

import android.content.Context
import com.eltenix.analytics.internal.core.ICoreFactory
import com.eltenix.analytics.internal.domain.Project
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.FilterValue
import com.eltenix.core.logic.DataStorage
import com.eltenix.core.logic.SDKClient
import com.eltenix.core.utils.IOUtils

/**
 * Takes over the legacy SDK's stored level, once, and deletes its file.
 */
internal class Migration(
    private val appKey: String,
    private val coreFactory: ICoreFactory,
    private val context: Context
) : IMigration {

    override fun migrateData(project: Project) {
        // This runs before the existence check, so the key is set even when there is nothing to
        // migrate.
        SDKClient.getInstance().applicationKey = appKey
        if (!IOUtils.isStorageExist(context, DataStorage.NAME)) {
            return
        }
        project.currentLevel = IOUtils.loadDataStorage(context).level
        coreFactory.projectStorage.update(
            listOf(EventParam("applicationKey", FilterValue.ApplicationKeyFilterValue(project.applicationKey))), project
        )
        // The file is deleted only after the level is saved, so a later start finds no file and
        // skips the copy.
        IOUtils.deleteStorage(context, DataStorage.NAME)
    }
}
