package com.telderix.mbapi.storage.impl;

import com.telderix.mbapi.storage.StorageManager;
import com.telderix.mbapi.storage.TypeSafeDistributedStorageMap;
import com.telderix.mbapi.storage.TypeSafeStorageSet;
import com.telderix.mbapi.storage.TypeSafeUnifiedStorageMap;
import com.telderix.mbapi.util.ConfigurationContext;
import com.telderix.typesafety.gson.GsonTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * A StorageManager which uses GSON for serialization
 */
public class GsonStorageManager extends StorageManager {

    private final Gson gson;
    private final String directory;

    /**
     * Creates the storage manager and its Gson instance
     *
     * @param configurationContext The context providing the storage directory
     * @param typeAdapters The known GsonTypeAdapters to register
     */
    public GsonStorageManager(ConfigurationContext configurationContext, GsonTypeAdapter<?>... typeAdapters) {
        // Every map and set this manager creates is stored under this prefix, with '/' joining the
        // parts.
        directory = configurationContext.storagePrefix;

        GsonBuilder builder = new GsonBuilder()
                // For serializing Map's with non-String keys
                .enableComplexMapKeySerialization()
                // Write characters such as < and > as they are
                .disableHtmlEscaping()
                // Include values such as NaN and Infinite
                .serializeSpecialFloatingPointValues()
                // Prettify!
                .setPrettyPrinting();

        // Register each GsonTypeAdapter
        for (GsonTypeAdapter<?> typeAdapter : typeAdapters) {
            builder = builder.registerTypeAdapter(typeAdapter.getType(), typeAdapter);
        }

        // One Gson instance is shared by every store this manager creates, so all of them use the
        // same adapters and output settings.
        gson = builder.create();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.telderix.mbapi.storage.StorageManager#getDistributedStorageMap (java.lang.String,
     * java.lang.reflect.Type)
     */
    @Override
    public <V> TypeSafeDistributedStorageMap<V> getDistributedStorageMap(String name, Type type) {
        // A distributed map gets its own directory, and each key is stored as a file inside it.
        // For example, prefix "data" and name "homes" give "data/homes/<key>".
        return new TypeSafeDistributedGsonStorageMap<V>(gson, directory + '/' + name, type);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.telderix.mbapi.storage.StorageManager#getUnifiedStorageMap( java.lang.String,
     * java.lang.reflect.Type, java.lang.reflect.Type)
     */
    @Override
    public <K, V> TypeSafeUnifiedStorageMap<K, V> getUnifiedStorageMap(String name, Type keyType, Type valueType) {
        // A unified map is one file at prefix/name that holds the whole map.
        return new TypeSafeUnifiedGsonStorageMap<K, V>(gson, directory + '/' + name, keyType, valueType);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.telderix.mbapi.storage.StorageManager#getStorageSet(java.lang.String,
     * java.lang.reflect.Type)
     */
    @Override
    public <E> TypeSafeStorageSet<E> getStorageSet(String name, Type type) {
        // The set takes the directory and file name separately, so its file ends up at
        // prefix/name.
        return new TypeSafeGsonStorageSet<E>(gson, directory + '/', name, type);
    }

    /**
     * Nothing is held here, because each store registers its own shutdown hook for saving.
     */
    @Override
    public void close() {
        // Nothing to do here!
    }
}
