/*
 * Bundles the device's identifiers, carrier and locale details, root status and user agent into
 * one immutable value.
 */
package com.eltenix.analytics.internal.platform

/**
 * As a data class, two snapshots with equal fields compare equal, and copy makes altered versions.
 */
data class DeviceConstants(
    val androidId: String,
    val carrierName: String,
    val deviceVersionKey: String,
    val eltenixUDID: String,
    val imei: String,
    val isRooted: Boolean,
    val language: String,
    val macAddress: String,
    val manufacturer: String,
    val model: String,
    val networkOperator: String,
    val odin: String,
    val osKey: String,
    val serialId: String,
    val timezoneOffset: Int,
    val userAgent: String
)
