package org.bukkit.plugin.java;

import java.io.File;

/**
 * Stand-in for the Bukkit server API: a plugin's main class, with only its data folder.
 */
public abstract class JavaPlugin {

    /**
     * plugins/<the plugin class's simple name> under the working directory, as a server lays it out.
     */
    public File getDataFolder() {
        File plugins = new File("plugins");
        // A server makes plugins/ as it starts; the plugin's own folder is left to the plugin.
        plugins.mkdir();
        // Named after the class's simple name, unlike JavaPlugin, whose folder comes from the
        // plugin's declared name.
        return new File(plugins, getClass().getSimpleName());
    }
}
