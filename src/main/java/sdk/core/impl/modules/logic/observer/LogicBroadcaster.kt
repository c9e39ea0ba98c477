package sdk.core.impl.modules.logic.observer

/**
 * Passes each backend identifier update on to the observer.
 */
internal class LogicBroadcaster(private val observer: AnalyticsObserver) : (Long?, Long?, Long?) -> Unit {
    override fun invoke(eltenixId: Long?, crossPlatformEltenixId: Long?, eltenixIdTimestamp: Long?) {
        observer.onBackendIdentifierUpdate(eltenixId, crossPlatformEltenixId, eltenixIdTimestamp)
    }
}
