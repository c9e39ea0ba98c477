/*
 * Keeps a receipt's three strings so that verification can run later as a plain task; invoking it
 * calls verifyPayment and passes its result straight to the handler.
 */
package sdk.internal.impl.logic.anticheat.verify

import com.eltenix.analytics.external.anticheat.DTDVerifyResponse
import sdk.core.impl.modules.logic.anticheat.AntiCheatLogic
import sdk.core.module.data.billing.receipt.Receipt

/**
 * Verifies one purchase and hands the response to the completion handler.
 */
internal class VerifyPaymentTask(
    private val antiCheatLogic: AntiCheatLogic,
    private val completionHandler: (response: DTDVerifyResponse) -> Unit,
    private val receipt: String,
    private val signature: String,
    private val publicKey: String
) : () -> Unit {
    override fun invoke() {
        completionHandler(antiCheatLogic.verifyPayment(Receipt(receipt, signature, publicKey)))
    }
}
