package sdk.core.impl.modules.logic.analytics

import com.eltenix.analytics.internal.queue.QueueManager

/**
 * Hands the app's lifecycle to the current analytics logic: the foreground starts the session's
 * activity, the background stops it.
 */
internal class AnalyticsProxy {
    var analyticsLogic: AnalyticsLogic? = null

    val lifeCycleListener: (Boolean) -> Unit = { isForeground ->
        QueueManager.runIncoming {
            analyticsLogic?.takeIf { it.tracking.trackingAvailable }?.let {
                if (isForeground) it.startSession() else it.stopSession()
            }
        }
    }
}
