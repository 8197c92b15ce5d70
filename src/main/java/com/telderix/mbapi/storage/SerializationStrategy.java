package com.telderix.mbapi.storage;

/**
 * How a StorageManager writes a plugin's data.
 */
public enum SerializationStrategy {
    // Gson, one JSON file per record, map or set
    MULTIGSON
}
