/*
 * Holds mutable SDK and app version values and turns them into a JSON string whenever the json
 * property is read.
 */
package com.eltenix.analytics.internal.backend

import org.json.JSONObject

internal const val EMPTY_APP_VERSION = ""
internal const val EMPTY_BUILD_VERSION = ""
/**
 * The -1 sentinel means no exclude version has been assigned, and the json getter checks for it.
 */
internal const val EMPTY_EXCLUDE_VERSION: Long = -1
internal const val EMPTY_SBS_VERSION: Long = 0

internal data class Versions(
    var sdkVersion: String,
    var sdkCodeVersion: Long,
    var appVersion: String = EMPTY_APP_VERSION,
    var appBuildVersion: String = EMPTY_BUILD_VERSION,
    var excludeVersion: Long = EMPTY_EXCLUDE_VERSION,
    var sbsConfigVersion: Long = EMPTY_SBS_VERSION,
) {
    /**
     * Builds a new JSONObject on each read, so it reflects the fields' current values;
     * sbsConfigVersion is written even at its default of 0.
     */
    val json: String
        get() {
            val obj = JSONObject()
            obj.accumulate("sdkVersion", sdkVersion)
            obj.accumulate("sdkCodeVersion", sdkCodeVersion)
            obj.accumulate("appVersion", appVersion)
            // The exclude version is only sent once it has been set
            if (excludeVersion != EMPTY_EXCLUDE_VERSION) {
                obj.accumulate("excludeVersion", excludeVersion)
            }
            obj.accumulate("sbsConfigVersion", sbsConfigVersion)
            return obj.toString()
        }
}
