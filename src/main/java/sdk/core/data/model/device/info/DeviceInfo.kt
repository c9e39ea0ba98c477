package sdk.core.data.model.device.info

/**
 * What the SDK tells the server about the device.
 */
data class DeviceInfo(
    val version: String,
    val os: String,
    val screenDPI: Int,
    val screenResolution: String,
    val screenInches: Double,
    val manufacturer: String,
    val model: String,
    val timeZoneOffset: Int,
    val isRooted: Int,
    val isLimitAdTrackingEnabled: Boolean,
    val userAgent: String,
    val androidId: String,
    val advertisingId: String?,
    val eltenixId: String,
    val odin: String
)
