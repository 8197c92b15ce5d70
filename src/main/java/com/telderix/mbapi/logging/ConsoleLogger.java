package com.telderix.mbapi.logging;

/**
 * Logs commands and chat to the server console.
 */
public class ConsoleLogger implements CommandLogger, ChatLogger {
}
