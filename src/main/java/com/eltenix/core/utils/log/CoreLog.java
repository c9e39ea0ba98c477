/*
 * Static logger that filters Android logcat output by one process-wide level and also sends each
 * message to an optional listener. The level starts at No and changes through setLogLevel or
 * setLogEnabled. Info calls reach logcat only at Verbose, Debug or Info. Error calls reach logcat
 * at any level from Verbose through Error. The listener is called whatever the level is.
 */
package com.eltenix.core.utils.log;

import android.util.Log;

public class CoreLog {
    public static final String TRACKING_DISABLED = "Tracking was disabled for this device";
    public static final String TAG = "ElteNix";
    /**
     * Because the default is No, nothing reaches logcat until a level is set, but the listener is
     * still notified.
     */
    private static LogLevel logLevel = LogLevel.No;
    /**
     * A single listener is shared by every call. setDebugEvent replaces it, and passing null stops
     * the forwarding.
     */
    private static DebugEventListener debugListener = null;

    public static void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    /**
     * Passing true picks Verbose, which lets both info and error calls through.
     */
    public static void setLogEnabled(boolean enabled) {
        if (enabled) {
            logLevel = LogLevel.Verbose;
        } else {
            logLevel = LogLevel.No;
        }
    }

    public static void i(String tag, String message) {
        switch (logLevel) {
            case Verbose:
            case Debug:
            case Info:
                // Logcat gets an empty string in place of a null message, but the listener still
                // gets the original message, which may be null.
                String logMsg = (message == null) ? "" : message;
                Log.i(tag, logMsg);
        }
        // The listener runs outside the level check, so with the level at No it is still called.
        if (debugListener != null) {
            debugListener.onMessage(message, LogLevel.Info);
        }
    }

    public static void i(String tag, String message, Exception e) {
        switch (logLevel) {
            case Verbose:
            case Debug:
            case Info:
                String logMsg = (message == null) ? "" : message;
                Log.i(tag, logMsg, e);
        }
        if (debugListener != null) {
            debugListener.onMessage(message, LogLevel.Info);
        }
    }

    public static void d(String tag, String message) {
        // Debug messages are not written to logcat, only passed to the listener
        switch (logLevel) {
            case Verbose:
            case Debug:
        }
        if (debugListener != null) {
            debugListener.onMessage(message, LogLevel.Debug);
        }
    }

    public static void e(String tag, String message) {
        switch (logLevel) {
            case Verbose:
            case Debug:
            case Info:
            case Warn:
            case Error:
                String logMsg = (message == null) ? "" : message;
                Log.e(tag, logMsg);
        }
        if (debugListener != null) {
            debugListener.onMessage(message, LogLevel.Error);
        }
    }

    public static void e(String tag, String message, Exception e) {
        switch (logLevel) {
            case Verbose:
            case Debug:
            case Info:
            case Warn:
            case Error:
                // The exception must be non-null when the level passes, because printStackTrace is
                // called on it before Log.e.
                e.printStackTrace();
                String logMsg = (message == null) ? "" : message;
                Log.e(tag, logMsg, e);
        }
        if (debugListener != null) {
            debugListener.onMessage(message, LogLevel.Error);
        }
    }

    public static void notInitializedMessage() {
        // Because this goes through i, the message reaches logcat only at Verbose, Debug or Info,
        // but it always reaches the listener.
        i(TAG, "Initialize SDK first");
    }

    public static void setDebugEvent(DebugEventListener listener) {
        debugListener = listener;
    }

    public interface DebugEventListener {
        void onMessage(String message, LogLevel lvl);
    }

}
