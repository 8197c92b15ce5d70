package com.telderix.mbapi.storage;

import com.telderix.mbapi.util.ConstructorFactory;
import com.telderix.typesafety.TypeSafeMap;

import java.lang.reflect.Type;

/**
 * A map from String keys whose values are stored one record per key.
 */
public interface TypeSafeDistributedStorageMap<V> extends TypeSafeMap<String, V>, AutoSaveable {

    /**
     * Whether the key is in memory or has a record.
     */
    public boolean exists(String key);

    /**
     * Loads the key's record, or the factory's value where there is none. False, with nothing
     * loaded, when the record could not be read.
     */
    public boolean load(String key, ConstructorFactory<V> fac);

    /**
     * Saves the key's record. False when it could not be written.
     */
    public boolean save(String key);

    /**
     * Saves the key and drops it from memory, unless it could not be saved.
     */
    public void unload(String key);

    /**
     * Unloads every key. A key whose record cannot be written stays in memory.
     */
    public void unloadAll();

    /**
     * Puts a child map, saved and loaded through this one, at key.
     */
    public <V2> TypeSafeDistributedStorageMap<V2> putTypeSafeDistributedStorageMap(String key, Type valueType);

    /**
     * Puts a child unified map at key, stored as one file named key in this map's directory.
     */
    public <K, V2> TypeSafeUnifiedStorageMap<K, V2> putTypeSafeUnifiedStorageMap(String key, Type keyType, Type valueType);
}
