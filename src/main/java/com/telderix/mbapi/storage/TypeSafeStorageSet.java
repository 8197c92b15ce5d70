package com.telderix.mbapi.storage;

import com.telderix.typesafety.TypeSafeSet;

/**
 * A set that is stored whole in one record.
 */
public interface TypeSafeStorageSet<E> extends TypeSafeSet<E>, AutoSaveable {

    /**
     * Saves and empties the set, if it was loaded. A save that fails throws, and the set keeps its
     * elements.
     */
    public void unloadAll();
}
