/*
 * Finds or creates the project row for this app key and the user rows under it, and saves updates
 * to them. applySdkConfig stores the server's configuration first and then passes the backend ids
 * to onSdkConfigUpdate. resetBackendIdentifiers passes nulls through the same callback.
 */
package com.eltenix.analytics.internal.managers

import com.eltenix.analytics.internal.backend.SdkConfig
import com.eltenix.analytics.internal.domain.Project
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.IRepository
import com.eltenix.analytics.internal.storage.sqlite.FilterValue

/**
 * Keeps the project of this app key and its users.
 */
internal class CoreManager(
    private val appKey: String,
    private val projectStorage: IRepository,
    private val userStorage: IRepository
) : ICoreService {

    /**
     * Nothing happens when no callback is set.
     */
    override var onSdkConfigUpdate: ((eltenixId: Long?, crossPlatformEltenixId: Long?, eltenixIdTimestamp: Long?) -> Unit)? = null

    /**
     * Scans every stored project for the app key; only when none matches is a new one inserted.
     */
    override fun createOrActivateProject(): Project =
        projectStorage.getAll(Project.columnsTypes).filterIsInstance<Project>().firstOrNull { it.applicationKey == appKey }
            ?: Project(applicationKey = appKey).also { projectStorage.insert(it) }

    /**
     * Matches on both project and userId; setByDefault only affects a user created here.
     */
    override fun createOrActivateUser(userId: String, project: Project, setByDefault: Boolean): User =
        getAllUsers().firstOrNull { it.projectId == project.idKey && it.userId == userId }
            ?: User(projectId = project.idKey, userId = userId, isDefault = setByDefault).also { userStorage.insert(it) }

    /**
     * An existing default user is returned whatever its userId; the userId argument only names a
     * user created when there is none.
     */
    override fun createOrActivateDefaultUser(userId: String, project: Project): User =
        getAllUsers().firstOrNull { it.projectId == project.idKey && it.isDefault }
            ?: createOrActivateUser(userId, project, true)

    override fun resetBackendIdentifiers() {
        onSdkConfigUpdate?.invoke(null, null, null)
    }

    /**
     * Changes the given object in place and then updates the row matched by its _id.
     */
    override fun replaceUserId(user: User, userId: String): User {
        user.previousUserId = user.userId
        user.userId = userId
        userStorage.update(listOf(EventParam("_id", FilterValue.IdFilterValue(user.idKey))), user)
        return user
    }

    fun getAllUsers(): List<User> = userStorage.getAll(User.columnsTypes).filterIsInstance<User>()

    /**
     * Saves the server's configuration into the project and hands on the backend ids.
     */
    fun applySdkConfig(project: Project, config: SdkConfig) {
        // The configuration is saved before the callback runs, so the callback sees it stored.
        project.configuration = config.configuration
        saveProject(project)
        onSdkConfigUpdate?.invoke(config.eltenixId, config.crossPlatformEltenixId, config.eltenixIdTimestamp)
    }

    fun saveProject(project: Project) {
        // The row is matched by applicationKey, not by _id.
        projectStorage.update(
            listOf(EventParam("applicationKey", FilterValue.ApplicationKeyFilterValue(project.applicationKey))), project
        )
    }
}
