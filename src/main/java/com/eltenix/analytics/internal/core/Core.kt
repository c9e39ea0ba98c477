/*
 * Holds the process-wide SDK singletons and guards startup. Only the first initialize call is
 * accepted: it marks the SDK initialized and hands a CoreInitializer to QueueManager. That
 * initializer later fills the proxies and logic objects held here.
 */
package com.eltenix.analytics.internal.core

import android.content.Context
import com.eltenix.analytics.external.analytics.DTDAnalyticsConfiguration
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.platform.Platform
import com.eltenix.analytics.internal.queue.QueueManager
import sdk.core.impl.modules.logic.analytics.AnalyticsProxy
import sdk.core.impl.modules.logic.anticheat.AntiCheatLogic
import sdk.core.impl.modules.logic.messaging.MessagingProxy
import sdk.core.impl.modules.logic.observer.AnalyticsObserver
import sdk.core.impl.modules.logic.people.PeopleLogic

internal object Core {

    internal var isInitialized: Boolean = false

    //region Internal properties
    internal var analyticsProxy: AnalyticsProxy = AnalyticsProxy()
    internal var peopleLogic: PeopleLogic = PeopleLogic()
    internal var messagingProxy: MessagingProxy = MessagingProxy()
    internal var antiCheatLogic: AntiCheatLogic = AntiCheatLogic()
    internal val analyticsObserver: AnalyticsObserver = AnalyticsObserver()
    //endregion

    init {
        // Runs once, on first access to Core, so the SDK version reaches Logger before initialize
        // can log anything.
        Logger.setSdkVersion(Platform.SDK_VERSION_NAME)
    }

    fun initialize(appKey: String,
                   analyticsConfiguration: DTDAnalyticsConfiguration,
                   context: Context
    ) {
        if (isInitialized) {
            Logger.error("In the Initialize method an error has occurred: SDK is already initialized", null)
            return
        }

        // The flag is set before queueing, so a repeated call is still rejected even if it arrives
        // before the queued initializer has run.
        isInitialized = true

        QueueManager.runIncoming(
                CoreInitializer(analyticsConfiguration, context, appKey)
        )
    }
}
