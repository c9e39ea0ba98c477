package com.eltenix.analytics.internal.platform

/**
 * The host app's version and the SDK's own version name and code.
 */
data class ApplicationData(
    val appVersion: String,
    val sdkVersionName: String,
    val sdkVersionCode: Long
)
