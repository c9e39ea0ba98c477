/*
 * Makes the SDK's four server calls. Each one builds a JSON body from the app key and the
 * identifiers, encodes it, and posts it under the retry policy. The decoded answer is then mapped
 * to a result. A missing answer becomes null, false, ReceiptServerError or an empty messaging
 * config. A JSONException is caught, logged, and turned into the same kind of fallback.
 */
package com.eltenix.analytics.internal.backend

import client.BackendDependencies
import com.eltenix.analytics.external.anticheat.DTDReceiptStatus
import com.eltenix.analytics.external.anticheat.DTDVerifyResponse
import com.eltenix.analytics.internal.domain.Configuration
import com.eltenix.analytics.internal.logger.Logger
import org.json.JSONException
import org.json.JSONObject
import sdk.analytics.engine.core.network.messaging.model.MessagingConfig
import sdk.analytics.engine.core.network.messaging.model.MessagingConfigRequest
import sdk.analytics.engine.core.network.messaging.model.PushCategory
import sdk.core.module.data.billing.receipt.Receipt

internal class Backend(private val dependencies: BackendDependencies) : IBackend {

    override fun requestSdkConfig(appKey: String, identifiers: Identifiers, versions: Versions): SdkConfig? {
        return try {
            // versions.json is parsed so it nests as an object rather than a string; no answer
            // returns null.
            val answer = request("/config", body(appKey, identifiers).put("versions", JSONObject(versions.json))) ?: return null
            // The configuration is read from the whole answer, next to the ids; each id is null
            // when its key is absent, not 0.
            SdkConfig(
                Configuration.fromJson(answer.toString()),
                answer.optLongOrNull("eltenixId"),
                answer.optLongOrNull("crossPlatformEltenixId"),
                answer.optLongOrNull("eltenixIdTimestamp")
            )
        } catch (e: JSONException) {
            Logger.error("Can't parse the SDK config", e)
            null
        }
    }

    override fun sendReport(appKey: String, identifiers: Identifiers, report: String): Boolean = try {
        // Any decoded answer counts as accepted; its content is not read.
        request("/report", body(appKey, identifiers).put("report", JSONObject(report))) != null
    } catch (e: JSONException) {
        Logger.error("Can't parse the report answer", e)
        false
    }

    /**
     * No answer gives ReceiptServerError, while an unreadable one gives ReceiptInternalError.
     */
    override fun sendVerifyReceipt(appKey: String, receipt: Receipt, identifiers: Identifiers): DTDVerifyResponse {
        val answer = try {
            request(
                "/verify", body(appKey, identifiers)
                    .put("receipt", receipt.receipt)
                    .put("signature", receipt.signature)
                    .put("publicKey", receipt.publicKey)
            ) ?: return DTDVerifyResponse(DTDReceiptStatus.ReceiptServerError, null)
        } catch (e: JSONException) {
            Logger.error("Can't parse the receipt answer", e)
            return DTDVerifyResponse(DTDReceiptStatus.ReceiptInternalError, null)
        }
        // A missing receiptStatus becomes -1. Example: code 7 with no DTDReceiptStatus whose value
        // is 7 ends as ReceiptInternalError.
        val code = answer.optLong("receiptStatus", -1)
        val status = DTDReceiptStatus.values().firstOrNull { it.value == code }
            ?: return DTDVerifyResponse(DTDReceiptStatus.ReceiptInternalError, null)
        // An empty or missing verificationResult becomes null.
        return DTDVerifyResponse(status, answer.optString("verificationResult").ifEmpty { null })
    }

    override fun requestMessagingConfig(appKey: String, identifiers: Identifiers, requestBody: MessagingConfigRequest): MessagingConfig {
        return try {
            val answer = request("/messaging", body(appKey, identifiers).put("request", requestBody.toJson()))
            // No answer, or no categories array, yields an empty config.
            val categories = answer?.optJSONArray("categories") ?: return MessagingConfig(emptyList())
            MessagingConfig(List(categories.length()) {
                val category = categories.getJSONObject(it)
                // getString throws on a category without "id", and the catch below then empties
                // the whole list; a missing name becomes "".
                PushCategory(category.getString("id"), category.optString("name"))
            })
        } catch (e: JSONException) {
            Logger.error("Can't parse the messaging config", e)
            MessagingConfig(emptyList())
        }
    }

    /**
     * The answer's JSON; null when the server was not reached after the retries. An unreadable
     * answer throws JSONException.
     */
    private fun request(path: String, body: JSONObject): JSONObject? {
        // Encoding sits inside the lambda, so the body is re-encoded on every try; the policy
        // retries while post returns null.
        val bytes = dependencies.retryPolicy.run {
            dependencies.network.post(path, dependencies.dataEncoder.encode(body))
        } ?: return null
        return dependencies.dataEncoder.decode(bytes)
    }

    /**
     * putOpt leaves out null identifiers instead of sending them as null.
     */
    private fun body(appKey: String, identifiers: Identifiers) = JSONObject()
        .put("appKey", appKey)
        .put("deviceId", identifiers.deviceId)
        .putOpt("previousDeviceId", identifiers.previousDeviceId)
        .putOpt("userId", identifiers.userId)
        .putOpt("previousUserId", identifiers.previousUserId)
        .putOpt("eltenixId", identifiers.eltenixId)
        .putOpt("crossPlatformEltenixId", identifiers.crossPlatformEltenixId)
        .putOpt("eltenixIdTimestamp", identifiers.eltenixIdTimestamp)

    /**
     * Tells a missing key apart from 0; a present but non-numeric value throws JSONException.
     */
    private fun JSONObject.optLongOrNull(name: String): Long? = if (has(name)) getLong(name) else null
}
