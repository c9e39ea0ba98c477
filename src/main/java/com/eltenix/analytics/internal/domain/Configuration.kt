/*
 * Holds the server's SDK settings and turns them into the JSON text stored in a project, and back
 * again. Exclude is stored as the single number excludeVersion.
 */
package com.eltenix.analytics.internal.domain

import org.json.JSONObject

/**
 * The SDK configuration the server answers with, kept in the project as JSON text. The session
 * timeout is in milliseconds.
 */
data class Configuration(
    val sessionTimeout: Long = DEFAULT_SESSION_TIMEOUT,
    val serverTime: Long = 0,
    val exclude: Exclude? = null,
    val sbsConfigVersion: Long = 0
) {
    /**
     * Only present when the answer carried excludeVersion.
     */
    data class Exclude(val version: Long)

    fun toJson(): String = JSONObject()
        .put("sessionTimeout", sessionTimeout)
        .put("serverTime", serverTime)
        .putOpt("excludeVersion", exclude?.version)
        .put("sbsConfigVersion", sbsConfigVersion)
        .toString()

    companion object {
        const val DEFAULT_SESSION_TIMEOUT = 600_000L

        /**
         * Missing keys fall back: sessionTimeout to 600000 ms (ten minutes), serverTime and
         * sbsConfigVersion to 0, exclude to null; text that isn't a JSON object throws
         * JSONException.
         */
        fun fromJson(json: String): Configuration {
            val obj = JSONObject(json)
            return Configuration(
                obj.optLong("sessionTimeout", DEFAULT_SESSION_TIMEOUT),
                obj.optLong("serverTime"),
                if (obj.has("excludeVersion")) Exclude(obj.getLong("excludeVersion")) else null,
                obj.optLong("sbsConfigVersion")
            )
        }
    }
}
