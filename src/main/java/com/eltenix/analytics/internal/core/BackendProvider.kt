/*
 * Builds a new Backend from a fresh Network, RetryPolicy and DataEncoder each time it is invoked.
 * CoreFactory passes it to lazy as the initializer for its backend property.
 */
package com.eltenix.analytics.internal.core

import com.eltenix.analytics.internal.backend.Backend
import com.eltenix.analytics.internal.network.Network
import sdk.core.impl.modules.network.transport.encoding.DataEncoder
import client.BackendDependencies
import client.RetryPolicy

internal object BackendProvider : () -> Backend {
    override fun invoke(): Backend {
        val network = Network()
        val retryPolicy = RetryPolicy()
        val dataEncoder = DataEncoder()
        return Backend(BackendDependencies(
                network,
                retryPolicy,
                dataEncoder
        ))
    }
}
