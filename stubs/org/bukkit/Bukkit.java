package org.bukkit;

import java.util.logging.Logger;

/**
 * Stand-in for the Bukkit server API: only the server's logger, which the library calls.
 */
public final class Bukkit {

    private Bukkit() {}

    /**
     * Needs no running server, unlike Bukkit, which returns the server's logger.
     */
    public static Logger getLogger() {
        return Logger.getLogger("Server");
    }
}
