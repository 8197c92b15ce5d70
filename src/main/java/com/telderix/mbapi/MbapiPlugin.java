package com.telderix.mbapi;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * The class a plugin's main class extends.
 */
public abstract class MbapiPlugin extends JavaPlugin {
}
