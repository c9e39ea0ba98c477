/*
 * Receipt verification outcomes, each carrying a fixed numeric code from 0 to 3.
 */
package com.eltenix.analytics.external.anticheat

enum class DTDReceiptStatus(val value: Long) {
    ReceiptValid(0),
    ReceiptNotValid(1),
    ReceiptServerError(2),
    ReceiptInternalError(3)
}
