package com.eltenix.analytics.external.analytics

import com.eltenix.analytics.external.DTDLogLevel
import com.eltenix.analytics.external.DTDTrackingStatus

/**
 * Settings for DTDAnalytics.initialize. A null userId means the device's own user, an empty one
 * the default user.
 */
class DTDAnalyticsConfiguration {
    var logLevel: DTDLogLevel = DTDLogLevel.Unknown
    var userId: String? = null
    var currentLevel: Int? = null
    var trackingAvailability: DTDTrackingStatus = DTDTrackingStatus.Unknown
}
