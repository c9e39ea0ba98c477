package com.eltenix.analytics.internal.backend

import com.eltenix.analytics.external.anticheat.DTDVerifyResponse
import sdk.analytics.engine.core.network.messaging.model.MessagingConfig
import sdk.analytics.engine.core.network.messaging.model.MessagingConfigRequest
import sdk.core.module.data.billing.receipt.Receipt

/**
 * The analytics server's calls. Each sends the app key and the identifiers.
 */
internal interface IBackend {
    /**
     * The server's SDK configuration, or null when it did not answer.
     */
    fun requestSdkConfig(appKey: String, identifiers: Identifiers, versions: Versions): SdkConfig?

    /**
     * True when the server took the report.
     */
    fun sendReport(appKey: String, identifiers: Identifiers, report: String): Boolean
    fun sendVerifyReceipt(appKey: String, receipt: Receipt, identifiers: Identifiers): DTDVerifyResponse
    fun requestMessagingConfig(appKey: String, identifiers: Identifiers, requestBody: MessagingConfigRequest): MessagingConfig
}
