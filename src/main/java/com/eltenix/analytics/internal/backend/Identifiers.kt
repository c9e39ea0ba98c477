package com.eltenix.analytics.internal.backend

/**
 * Only deviceId is required; the three eltenix ids are mutable and stay null until assigned.
 */
internal data class Identifiers(
    val deviceId: String,
    val previousDeviceId: String? = null,
    val userId: String? = null,
    val previousUserId: String? = null,
    var eltenixId: Long? = null,
    var crossPlatformEltenixId: Long? = null,
    var eltenixIdTimestamp: Long? = null
)
