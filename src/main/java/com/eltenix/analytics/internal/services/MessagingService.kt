/*
 * Fetches the push categories for the active project and user. It reads the project, user
 * identifiers, application data and device language from the state manager and builds a
 * MessagingConfigRequest from them. It then asks the backend for the messaging config inside
 * QueueManager.runNetwork and passes the returned categories to the caller's handler.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.backend.IBackend
import com.eltenix.analytics.internal.managers.IStateManager
import com.eltenix.analytics.internal.queue.QueueManager
import com.eltenix.analytics.internal.storage.IRepository

import sdk.analytics.engine.core.network.messaging.model.PushCategory
import sdk.analytics.engine.core.network.messaging.model.MessagingConfigRequest

internal class MessagingService(
    val stateManager: IStateManager,
    val backend: IBackend,
    val projectRepository: IRepository,
    val messagingCategoryRepository: IRepository
) {

    fun getPushCategories(completionHandler: (List<PushCategory>) -> Unit) {
        // All state is read before the network block, so the request uses the project, user and
        // language that are active when this method is called.
        val project = stateManager.activeProject
        val user = stateManager.activeUser
        val identifiers = stateManager.getIdentifiers(user)
        val applicationData = stateManager.getApplicationData()
        val languageCode = stateManager.getDeviceConstants().language

        val request = MessagingConfigRequest(applicationData.sdkVersionName,
            applicationData.sdkVersionCode, applicationData.appVersion, 0, languageCode)

        QueueManager.runNetwork {
            val messageConfig = backend.requestMessagingConfig(
                appKey = project.applicationKey,
                identifiers = identifiers,
                requestBody = request
            )
            // The handler is called from inside the runNetwork block. If requestMessagingConfig
            // throws, this line is never reached and the handler is not called.
            completionHandler(messageConfig.categories)
        }
    }
}
