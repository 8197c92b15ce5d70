/*
 * Bundles the plugin, two console loggers, the serialization choice, Gson type adapters, the
 * storage path and the StorageManager into one object with public final fields. Without a
 * serialization strategy, the plugin-only constructor leaves the storage-related fields null. The
 * other two constructors create the plugin's data folder if it is missing and record its canonical
 * path as storagePrefix. They then hand this object to StorageManager.getStorageManager, so that
 * call runs only after the other fields are assigned.
 */
package com.telderix.mbapi.util;

import com.telderix.mbapi.MbapiPlugin;
import com.telderix.mbapi.logging.ChatLogger;
import com.telderix.mbapi.logging.CommandLogger;
import com.telderix.mbapi.logging.ConsoleLogger;
import com.telderix.mbapi.storage.SerializationStrategy;
import com.telderix.mbapi.storage.StorageManager;
import com.telderix.typesafety.gson.GsonTypeAdapter;

import java.io.File;
import java.io.IOException;

public class ConfigurationContext {

    public final String storagePrefix;
    public final MbapiPlugin plugin;
    public final SerializationStrategy serializationType;
    public final GsonTypeAdapter<?>[] typeAdapters;
    public final CommandLogger commandLogger;
    public final ChatLogger chatLogger;
    public final StorageManager storageManager;

    /**
     * With no serialization strategy there is no storage, so typeAdapters, serializationType,
     * storagePrefix and storageManager all stay null.
     */
    public ConfigurationContext(MbapiPlugin plugin) {
        this.plugin = plugin;
        this.commandLogger = new ConsoleLogger();
        this.chatLogger = new ConsoleLogger();
        this.typeAdapters = null;
        this.serializationType = null;
        this.storagePrefix = null;
        this.storageManager = null;
    }

    public ConfigurationContext(MbapiPlugin plugin, SerializationStrategy serializationType) {
        this.plugin = plugin;
        this.serializationType = serializationType;
        // An empty adapter array rather than null, so code reading typeAdapters can iterate it
        // without a null check.
        this.typeAdapters = new GsonTypeAdapter<?>[0];
        this.commandLogger = new ConsoleLogger();
        this.chatLogger = new ConsoleLogger();

        try {
            File dataDir = plugin.getDataFolder();
            // mkdir creates only the last path element, so a missing parent directory also ends
            // here. Any IOException becomes a RuntimeException and construction stops.
            if (!dataDir.exists() && !dataDir.mkdir()) {
                throw new IOException("Configuration directory was not present and could not be created");
            }
            this.storagePrefix = dataDir.getCanonicalPath();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        // Placed last because StorageManager receives this object and reads its earlier fields,
        // such as storagePrefix and serializationType.
        this.storageManager = StorageManager.getStorageManager(this);
    }

    @SafeVarargs
    public ConfigurationContext(MbapiPlugin plugin, GsonTypeAdapter<?>... typeAdapters) {
        this.plugin = plugin;
        // The array is kept as passed in; calling with no adapters gives a zero-length array.
        this.typeAdapters = typeAdapters;
        this.commandLogger = new ConsoleLogger();
        this.chatLogger = new ConsoleLogger();

        this.serializationType = SerializationStrategy.MULTIGSON;
        if (serializationType != null) {
            try {
                File dataDir = plugin.getDataFolder();
                if (!dataDir.exists() && !dataDir.mkdir()) {
                    throw new IOException("Configuration directory was not present and could not be created");
                }
                this.storagePrefix = dataDir.getCanonicalPath();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        } else {
            this.storagePrefix = null;
        }

        this.storageManager = StorageManager.getStorageManager(this);
    }

}
