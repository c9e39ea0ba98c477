/*
 * Models the push-messaging exchange: a request carrying SDK, app and category versions plus a
 * language, serialized by toJson, and a reply listing categories by id and name.
 */
package sdk.analytics.engine.core.network.messaging.model

import org.json.JSONObject

data class PushCategory(val id: String, val name: String)

/**
 * The messaging answer: the app's push categories.
 */
data class MessagingConfig(val categories: List<PushCategory>)

data class MessagingConfigRequest(
    val sdkVersion: String,
    val sdkCodeVersion: Long,
    val appVersion: String,
    val categoriesVersion: Long,
    val languageCode: String
) {
    /**
     * The language code is sent under the key "language".
     */
    fun toJson(): JSONObject = JSONObject()
        .put("sdkVersion", sdkVersion)
        .put("sdkCodeVersion", sdkCodeVersion)
        .put("appVersion", appVersion)
        .put("categoriesVersion", categoriesVersion)
        .put("language", languageCode)
}
