/*
 * Receives backend identifier updates and logs the three ids at info level; any of them may be
 * null, and the log then shows null.
 */
package sdk.core.impl.modules.logic.observer

import com.eltenix.analytics.internal.logger.Logger
import sdk.core.impl.modules.logic.analytics.AnalyticsLogic

internal class AnalyticsObserver {
    var analyticsLogic: AnalyticsLogic? = null

    fun onBackendIdentifierUpdate(eltenixId: Long?, crossPlatformEltenixId: Long?, eltenixIdTimestamp: Long?) {
        Logger.info("Backend identifiers updated: eltenixId [$eltenixId] crossPlatformEltenixId [$crossPlatformEltenixId] timestamp [$eltenixIdTimestamp]")
    }
}
