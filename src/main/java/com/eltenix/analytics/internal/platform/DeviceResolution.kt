/*
 * Groups screen density, physical diagonal size and resolution text into one immutable value.
 */
package com.eltenix.analytics.internal.platform

data class DeviceResolution(
    val screenDPI: Int,
    val screenInches: Double,
    val screenResolution: String
)
