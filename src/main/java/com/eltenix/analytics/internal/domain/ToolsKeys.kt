/*
 * Names the metadata JSON keys that SdkTools reads and updates.
 */
package com.eltenix.analytics.internal.domain

enum class ToolsKeys(val value: String) {
    SdkVersion("sdkVersion")
}
