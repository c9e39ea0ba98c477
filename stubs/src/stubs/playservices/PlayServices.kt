/*
 * STAND-IN for Google Play services (the advertising id client and the Play install referrer),
 * which are not available here. It answers no advertising id and no install referrer unless a
 * test's own call sets one.
 */
package stubs.playservices

import android.content.Context

object PlayServices {

    class AdvertisingIdInfo(val id: String, val isLimitAdTrackingEnabled: Boolean)

    /**
     * Set only by a test.
     */
    @Volatile
    var advertisingIdInfo: AdvertisingIdInfo? = null

    @Volatile
    var installReferrer: String? = null

    fun advertisingIdInfo(context: Context): AdvertisingIdInfo? = advertisingIdInfo

    fun installReferrer(context: Context): String? = installReferrer
}
