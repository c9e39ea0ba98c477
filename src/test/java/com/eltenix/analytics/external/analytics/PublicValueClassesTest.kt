/*
 * Pins the exact text that public value classes print after cloning, and the text of a social
 * network and of verify responses.
 */
package com.eltenix.analytics.external.analytics

import com.eltenix.analytics.external.anticheat.DTDReceiptStatus
import com.eltenix.analytics.external.anticheat.DTDVerifyResponse
import org.junit.Assert.assertEquals
import org.junit.Test

class PublicValueClassesTest {
    @Test fun clonesAndTexts() {
        val start = DTDStartProgressionEventParameters().apply { setDifficulty(3); source = "s" }
        assertEquals("difficulty:3\nsource:s\n", start.clone().toString())

        val finish = DTDFinishProgressionEventParameters().apply {
            successfulCompletion = true; duration = 5; spent = mapOf("gold" to 10L)
        }
        // The finish parameters print as tab-indented lines, with each spent resource on its own
        // deeper line.
        assertEquals(
            "\n\t successfulCompletion: true\n\t duration: 5\n\t spent: \n\t\tresource: gold amount: 10 \n",
            finish.clone().toString()
        )

        // linkedin prints under the name "in", not under its enum name.
        assertEquals("Name:in", DTDSocialNetwork.linkedin.toString())
        assertEquals("receiptStatus: [ReceiptValid] verificationResult: [ok]\n",
            DTDVerifyResponse(DTDReceiptStatus.ReceiptValid, "ok").toString())
        // A null verification result drops the verificationResult part and the trailing newline.
        assertEquals("receiptStatus: [ReceiptServerError]",
            DTDVerifyResponse(DTDReceiptStatus.ReceiptServerError, null).toString())
    }
}
