package com.eltenix.analytics.internal.backend

import com.eltenix.analytics.internal.domain.Configuration

/**
 * The server's answer to the config request: the project's configuration and the ids it gave the
 * device.
 */
internal data class SdkConfig(
    val configuration: Configuration,
    val eltenixId: Long?,
    val crossPlatformEltenixId: Long?,
    val eltenixIdTimestamp: Long?
)
