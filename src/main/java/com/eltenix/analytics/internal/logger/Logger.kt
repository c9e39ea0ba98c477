/*
 * Writes the SDK's messages to logcat under one tag, with the SDK version in front. A message is
 * written only if the current level reaches its own.
 */
package com.eltenix.analytics.internal.logger

import android.util.Log
import com.eltenix.analytics.external.DTDLogLevel

/**
 * The SDK's log: each message goes to logcat when the level allows it.
 */
internal object Logger {
    private const val TAG = "ElteNix"

    private var sdkVersion = ""
    /**
     * Info until setLogLevel is called. Levels compare by declaration order, so Info lets error
     * and info through but not debug.
     */
    private var logLevel = DTDLogLevel.Info

    fun setSdkVersion(version: String) {
        sdkVersion = version
    }

    fun setLogLevel(level: DTDLogLevel) {
        logLevel = level
    }

    fun error(message: String, throwable: Throwable? = null) {
        if (logLevel >= DTDLogLevel.Error) Log.e(TAG, text(message), throwable)
    }

    fun info(message: String, throwable: Throwable? = null) {
        if (logLevel >= DTDLogLevel.Info) Log.i(TAG, text(message), throwable)
    }

    fun debug(message: String, throwable: Throwable? = null) {
        if (logLevel >= DTDLogLevel.Debug) Log.d(TAG, text(message), throwable)
    }

    /**
     * Example: with version "2.0", "Sent" becomes "[SDK 2.0] Sent".
     */
    private fun text(message: String) = "[SDK $sdkVersion] $message"
}
