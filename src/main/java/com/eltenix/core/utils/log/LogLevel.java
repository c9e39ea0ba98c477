/*
 * Log verbosity levels, from No through Verbose up to Error.
 */
package com.eltenix.core.utils.log;

public enum LogLevel {
    No,
    Verbose,
    Debug,
    Info,
    Warn,
    Error
}
