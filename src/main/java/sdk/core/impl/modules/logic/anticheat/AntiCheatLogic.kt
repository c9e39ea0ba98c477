/*
 * Passes a receipt to the anti-cheat service and returns its verdict; antiCheatService is
 * lateinit, so assign it before verifying.
 */
package sdk.core.impl.modules.logic.anticheat

import com.eltenix.analytics.external.anticheat.DTDVerifyResponse
import com.eltenix.analytics.internal.services.IAntiCheatService
import sdk.core.module.data.billing.receipt.Receipt

internal class AntiCheatLogic {
    lateinit var antiCheatService: IAntiCheatService

    fun verifyPayment(receipt: Receipt): DTDVerifyResponse = antiCheatService.receiveReceiptStatus(receipt)
}
