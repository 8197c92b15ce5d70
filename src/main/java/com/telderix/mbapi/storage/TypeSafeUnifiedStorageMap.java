package com.telderix.mbapi.storage;

import com.telderix.typesafety.TypeSafeMap;

/**
 * A map that is stored whole in one record.
 */
public interface TypeSafeUnifiedStorageMap<K, V> extends TypeSafeMap<K, V>, AutoSaveable {
}
