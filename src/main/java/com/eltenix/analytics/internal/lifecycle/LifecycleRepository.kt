/*
 * Turns activity start and stop callbacks into foreground and background events by counting the
 * activities that are started and not yet stopped. It registers with the application as soon as it
 * is built, so counting begins before any listener is set.
 */
package com.eltenix.analytics.internal.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Counts the started activities: the first one started brings the app to the foreground, the
 * last one stopped sends it to the background.
 */
internal class LifecycleRepository(application: Application) : ILifecycleRepository,
    Application.ActivityLifecycleCallbacks {

    private var listener: ((Boolean) -> Unit)? = null
    /**
     * When one activity opens another, the new one starts before the old one stops, so the count
     * stays above zero and no background event fires.
     */
    private var started = 0

    init {
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun setLifeCycleListener(listener: (isForeground: Boolean) -> Unit) {
        // Only one listener is kept; setting another replaces it, and transitions before any
        // listener is set are counted but not reported.
        this.listener = listener
    }

    override fun onActivityStarted(activity: Activity) {
        // The old value is compared, so only the 0 → 1 step reports the foreground.
        if (started++ == 0) listener?.invoke(true)
    }

    override fun onActivityStopped(activity: Activity) {
        // The new value is compared, so only the 1 → 0 step reports the background.
        if (--started == 0) listener?.invoke(false)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
