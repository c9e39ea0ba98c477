/*
 * Either an advertising token with its limit-ad-tracking flag, or no id at all.
 */
package com.eltenix.analytics.internal.platform

sealed class AdvertisingIdResult {
    data class AdvertisingId(val token: String, val isLimitAdTrackingEnabled: Boolean) : AdvertisingIdResult()
    object NoAdvertisingId : AdvertisingIdResult()
}
