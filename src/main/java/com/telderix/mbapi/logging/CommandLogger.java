package com.telderix.mbapi.logging;

/**
 * Logs the commands a plugin handles.
 */
public interface CommandLogger {
}
