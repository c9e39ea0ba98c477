/*
 * Pairs a receipt status with optional verification text; toString appends the result only when it
 * is non-null.
 */
package com.eltenix.analytics.external.anticheat

class DTDVerifyResponse(
        val receiptStatus: DTDReceiptStatus,
        val verificationResult: String?
) {

    override fun toString(): String {
        val sb = StringBuffer()

        sb.append("receiptStatus: [${receiptStatus.name}]")
        verificationResult?.let {
            sb.append(" verificationResult: [$it]\n")
        }

        return sb.toString()
    }
}
