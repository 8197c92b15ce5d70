package com.telderix.mbapi.storage;

/**
 * A store that loads and saves all of its contents itself.
 */
public interface AutoSaveable {

    /**
     * Brings every stored record into memory.
     */
    public void loadAll();

    /**
     * Writes what is in memory to storage.
     */
    public void saveAll();
}
