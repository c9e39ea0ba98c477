/*
 * Declares how the project and its users are activated, how a user's id is replaced and how
 * backend identifiers are reset. onSdkConfigUpdate is a callback slot that receives three backend
 * id values.
 */
package com.eltenix.analytics.internal.managers

import com.eltenix.analytics.internal.domain.Project
import com.eltenix.analytics.internal.domain.User

internal interface ICoreService {
    fun createOrActivateProject(): Project
    fun createOrActivateUser(
        userId: String,
        project: Project,
        setByDefault: Boolean
    ): User

    fun createOrActivateDefaultUser(
        userId: String,
        project: Project
    ): User

    fun resetBackendIdentifiers()
    fun replaceUserId(user: User, userId: String): User
    var onSdkConfigUpdate: ((eltenixId: Long?, crossPlatformEltenixId: Long?, eltenixIdTimestamp: Long?) -> Unit)?
}
