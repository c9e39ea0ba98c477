/*
 * Holds the network, retry policy and encoder that Backend's requests go through.
 */
package client

import com.eltenix.analytics.internal.network.Network
import sdk.core.impl.modules.network.transport.encoding.DataEncoder

internal data class BackendDependencies(
    val network: Network,
    val retryPolicy: RetryPolicy,
    val dataEncoder: DataEncoder
)
