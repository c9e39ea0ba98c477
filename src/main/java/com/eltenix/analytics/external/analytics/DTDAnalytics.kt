package com.eltenix.analytics.external.analytics

import android.content.Context
import com.eltenix.analytics.internal.core.Core

object DTDAnalytics {

    /**
     * Starts the SDK for the application key. Call it once, from the app's start.
     */
    fun initialize(appKey: String, configuration: DTDAnalyticsConfiguration, context: Context) {
        Core.initialize(appKey, configuration, context)
    }
}
