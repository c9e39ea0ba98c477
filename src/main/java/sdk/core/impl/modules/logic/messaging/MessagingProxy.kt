/*
 * Holds the current messaging logic, null until some code assigns it.
 */
package sdk.core.impl.modules.logic.messaging

internal class MessagingProxy {
    var messagingLogic: MessagingLogic? = null
}
