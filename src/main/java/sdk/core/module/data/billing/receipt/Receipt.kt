package sdk.core.module.data.billing.receipt

/**
 * A billing purchase to verify.
 */
data class Receipt(val receipt: String, val signature: String, val publicKey: String)
