/*
 * Declares what a platform layer exposes: advertising ID, application data, device constants and
 * screen resolution as read-only properties, plus an install-referrer request.
 */
package com.eltenix.analytics.internal.platform

import sdk.core.base.common.platform.referrer.state.ReferrerStateListener

interface IPlatform {
    val advertisingId: AdvertisingIdResult
    val applicationData: ApplicationData
    val deviceConstants: DeviceConstants
    val deviceResolution: DeviceResolution

    /**
     * Returns nothing, so any referrer outcome can reach the caller only through the supplied
     * listener.
     */
    fun getInstallReferrer(referrerStateListener: ReferrerStateListener)
}
