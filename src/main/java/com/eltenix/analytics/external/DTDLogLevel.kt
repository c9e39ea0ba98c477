package com.eltenix.analytics.external

/**
 * How much the SDK writes to logcat; each level includes the ones before it. Unknown leaves the
 * level as it is.
 */
enum class DTDLogLevel {
    Unknown,
    No,
    Error,
    Info,
    Debug
}
