package com.telderix.mbapi.storage;

import com.telderix.mbapi.storage.impl.GsonStorageManager;
import com.telderix.mbapi.util.ConfigurationContext;

import java.lang.reflect.Type;

/**
 * Hands a plugin its maps and sets, stored as its serialization strategy says.
 */
public abstract class StorageManager {

    /**
     * Chooses the implementation for the context's strategy.
     */
    public static StorageManager getStorageManager(ConfigurationContext context) {
        switch (context.serializationType) {
            case MULTIGSON:
                return new GsonStorageManager(context, context.typeAdapters);
            default:
                // Reached only by a strategy with no case above, and the caller then gets null.
                return null;
        }
    }

    /**
     * A map whose values are stored one file per key, in a directory called name.
     */
    public abstract <V> TypeSafeDistributedStorageMap<V> getDistributedStorageMap(String name, Type type);

    /**
     * A map stored whole in one file called name.
     */
    public abstract <K, V> TypeSafeUnifiedStorageMap<K, V> getUnifiedStorageMap(String name, Type keyType, Type valueType);

    /**
     * A set stored whole in one file called name.
     */
    public abstract <E> TypeSafeStorageSet<E> getStorageSet(String name, Type type);

    public abstract void close();
}
