package com.eltenix.analytics.internal.services

internal interface IActivityService {
    fun isActive(): Boolean

    /**
     * True when a new session began.
     */
    fun startActivity(): Boolean

    /**
     * The activity's length in whole seconds, or null when it was not active.
     */
    fun stopActivity(): Long?
    fun getSessionId(): Long?
    fun updateLastBackgroundTime()
}
