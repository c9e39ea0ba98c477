/*
 * Declares receipt verification, reading the server time, and reading and storing a saved time
 * value.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.external.anticheat.DTDVerifyResponse
import sdk.core.module.data.billing.receipt.Receipt

internal interface IAntiCheatService {
    fun receiveReceiptStatus(receipt: Receipt): DTDVerifyResponse
    fun receiveServerTime(): Long
    fun receiveSavedTime(): Long
    fun saveTime(time: Long)
}
