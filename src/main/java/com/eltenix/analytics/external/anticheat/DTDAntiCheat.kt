package com.eltenix.analytics.external.anticheat

import com.eltenix.analytics.internal.core.Core
import com.eltenix.analytics.internal.queue.QueueManager
import com.eltenix.analytics.internal.validator.Validator
import sdk.internal.impl.logic.anticheat.verify.VerifyPaymentTask

object DTDAntiCheat {

    /**
     * Method for verify receipt and signature
     *
     * @param receipt - receipt from billing purchase;
     * @param signature - signature from billing purchase;
     * @param publicKey - application public key;
     * @param completionHandler - callback to execute after a receipt validation
     * */
    fun verifyPayment(receipt: String, signature: String, publicKey: String, completionHandler: (response: DTDVerifyResponse) -> Unit) {
        // Label passed with each validation call.
        val name = "AntiCheat"
        // all three arguments are validated so that every invalid one gets reported
        if (Validator.notNullOrEmpty(name, "The receipt name argument value", receipt) and
            Validator.notNullOrEmpty(name, "The signature name argument value", signature) and
            Validator.notNullOrEmpty(name, "The publicKey name argument value", publicKey)) {
            // The verification runs later on the anti-cheat queue. If any argument fails
            // validation, nothing is queued and completionHandler is never called.
            Core.antiCheatLogic.also {
                QueueManager.runAntiCheatQueue(VerifyPaymentTask(it, completionHandler, receipt, signature, publicKey))
            }
        }
    }
}
