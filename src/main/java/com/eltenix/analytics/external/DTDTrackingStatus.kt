package com.eltenix.analytics.external

/**
 * Unknown keeps the tracking as it was.
 */
enum class DTDTrackingStatus {
    Unknown,
    Enable,
    Disable
}
