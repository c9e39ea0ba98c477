/*
 * Collects device, app and advertising facts from Android services and PlayServices. The
 * advertising id is fetched again on every read. Application data, device constants and screen
 * measures are each computed once, on first read, and then held for this Platform instance. The
 * install referrer is handed to the listener on the calling thread.
 */
package com.eltenix.analytics.internal.platform

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import sdk.core.base.common.platform.referrer.state.ReferrerStateListener
import stubs.playservices.PlayServices
import java.security.MessageDigest
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlin.math.sqrt

/**
 * The device as Android reports it. Values Android withholds from apps (IMEI, MAC address, serial)
 * are "".
 */
class Platform(private val context: Context) : IPlatform {

    /**
     * A null answer from PlayServices maps to NoAdvertisingId.
     */
    override val advertisingId: AdvertisingIdResult
        get() = PlayServices.advertisingIdInfo(context)
            ?.let { AdvertisingIdResult.AdvertisingId(it.id, it.isLimitAdTrackingEnabled) }
            ?: AdvertisingIdResult.NoAdvertisingId

    override val applicationData: ApplicationData by lazy {
        val appVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        ApplicationData(appVersion ?: "", SDK_VERSION_NAME, SDK_VERSION_CODE)
    }

    /**
     * This block runs once per instance, so eltenixUDID is a fresh random UUID for each Platform.
     * odin is the SHA-1 of the Android id's UTF-8 bytes written as 40 lowercase hex digits; "%02x"
     * on the byte -1 gives "ff". timezoneOffset is the zone's current offset, daylight saving
     * included, in seconds: UTC+3 gives 10800000 ms, so 10800.
     */
    override val deviceConstants: DeviceConstants by lazy {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        // The cast accepts a missing service, and then the carrier and operator fields stay "".
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        DeviceConstants(
            androidId = androidId,
            carrierName = telephony?.networkOperatorName ?: "",
            deviceVersionKey = Build.VERSION.RELEASE ?: "",
            eltenixUDID = UUID.randomUUID().toString(),
            imei = "",
            isRooted = Build.TAGS?.contains("test-keys") == true,
            language = Locale.getDefault().language,
            macAddress = "",
            manufacturer = Build.MANUFACTURER ?: "",
            model = Build.MODEL ?: "",
            networkOperator = telephony?.networkOperator ?: "",
            odin = MessageDigest.getInstance("SHA-1").digest(androidId.toByteArray()).joinToString("") { "%02x".format(it) },
            osKey = "Android",
            serialId = "",
            timezoneOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000,
            userAgent = System.getProperty("http.agent") ?: ""
        )
    }

    override val deviceResolution: DeviceResolution by lazy {
        val metrics = context.resources.displayMetrics
        // Pixels divided by dots per inch give inches. For example, 1080 px at 400 xdpi is 2.7 in
        // and 1920 px at 400 ydpi is 4.8 in. The diagonal is then sqrt(2.7*2.7 + 4.8*4.8), about
        // 5.51, and the resolution text is "1080x1920".
        val width = metrics.widthPixels / metrics.xdpi
        val height = metrics.heightPixels / metrics.ydpi
        DeviceResolution(
            metrics.densityDpi,
            sqrt((width * width + height * height).toDouble()),
            "${metrics.widthPixels}x${metrics.heightPixels}"
        )
    }

    override fun getInstallReferrer(referrerStateListener: ReferrerStateListener) {
        referrerStateListener.onReferrerReceived(PlayServices.installReferrer(context))
    }

    companion object {
        const val SDK_VERSION_NAME = "2.0.1"
        const val SDK_VERSION_CODE = 201L
    }
}
