package com.eltenix.analytics.internal.lifecycle

/**
 * Tells the listener when the app comes to the foreground (true) and goes to the background
 * (false).
 */
internal interface ILifecycleRepository {
    fun setLifeCycleListener(listener: (isForeground: Boolean) -> Unit)
}
