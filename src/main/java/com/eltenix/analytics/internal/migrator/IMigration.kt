/*
 * Moves a legacy SDK's data into a project.
 */
package com.eltenix.analytics.internal.migrator

import com.eltenix.analytics.internal.domain.Project

internal interface IMigration {
    fun migrateData(project: Project)
}
