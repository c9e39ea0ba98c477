package sdk.core.base.common.platform.referrer.state

/**
 * Gets the install referrer once it is known; null when the store has none.
 */
fun interface ReferrerStateListener {
    fun onReferrerReceived(referrer: String?)
}
