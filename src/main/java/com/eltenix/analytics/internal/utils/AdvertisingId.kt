package com.eltenix.analytics.internal.utils

/**
 * Blank, or all zeros (as the zeroed "00000000-0000-..." id that a device with ad tracking limited
 * gives): no usable advertising id.
 */
fun String.isInvalidAdvertisingId(): Boolean = isBlank() || all { it == '0' || it == '-' }
