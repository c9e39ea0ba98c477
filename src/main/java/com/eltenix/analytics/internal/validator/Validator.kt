package com.eltenix.analytics.internal.validator

import com.eltenix.analytics.internal.logger.Logger

internal object Validator {
    /**
     * False, with an error log, for a null or empty value.
     */
    fun notNullOrEmpty(name: String, label: String, value: String?): Boolean {
        if (value.isNullOrEmpty()) {
            Logger.error("[$name] $label is null or empty")
            return false
        }
        return true
    }
}
