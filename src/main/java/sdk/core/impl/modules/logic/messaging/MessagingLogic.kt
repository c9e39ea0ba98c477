/*
 * Asks the services factory's messaging service for push categories; the list reaches the caller
 * only through the completion handler passed along.
 */
package sdk.core.impl.modules.logic.messaging

import android.content.Context
import com.eltenix.analytics.internal.core.ServicesFactory
import sdk.analytics.engine.core.network.messaging.model.PushCategory

internal class MessagingLogic(private val servicesFactory: ServicesFactory, private val context: Context) {

    fun getPushCategories(completionHandler: (List<PushCategory>) -> Unit) {
        servicesFactory.messagingService.getPushCategories(completionHandler)
    }
}
