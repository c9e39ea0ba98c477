package com.eltenix.analytics.internal.validator

import com.eltenix.analytics.external.analytics.DTDAnalyticsConfiguration
import com.eltenix.analytics.internal.logger.Logger

internal object ValidatorRules {

    /**
     * The key, or null with an error log when it is blank.
     */
    fun validateInitializeKey(appKey: String): String? {
        if (appKey.isBlank()) {
            Logger.error("In the Initialize method an error has occurred: the application key is blank")
            return null
        }
        return appKey
    }

    /**
     * The values to apply: a negative level is dropped with an error log. An empty userId stays:
     * it means the default user.
     */
    fun validateInitialize(configuration: DTDAnalyticsConfiguration): DTDAnalyticsConfiguration {
        val valid = DTDAnalyticsConfiguration()
        valid.logLevel = configuration.logLevel
        valid.userId = configuration.userId
        valid.trackingAvailability = configuration.trackingAvailability
        configuration.currentLevel?.let {
            if (it < 0) Logger.error("In the Initialize method an error has occurred: the level $it is negative")
            else valid.currentLevel = it
        }
        return valid
    }
}
