package com.telderix.mbapi.logging;

/**
 * Logs the chat a plugin sees.
 */
public interface ChatLogger {
}
