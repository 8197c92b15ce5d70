package com.telderix.mbapi.storage.impl;

import com.telderix.mbapi.storage.AutoSaveable;
import com.telderix.mbapi.storage.TypeSafeDistributedStorageMap;
import com.telderix.mbapi.storage.TypeSafeUnifiedStorageMap;
import com.telderix.mbapi.util.ConstructorFactory;
import com.telderix.mbapi.util.CoreTypes;
import com.telderix.mbapi.util.ReflectionUtil;
import com.telderix.typesafety.TypeSafeSet;
import com.telderix.typesafety.impl.TypeSafeMapImpl;
import com.telderix.typesafety.impl.TypeSafeSetImpl;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.bukkit.Bukkit;

/**
 * An implementation of TypeSafeDistributedStorageMap which uses GSON for serialization
 *
 * @param <V>
 */
public class TypeSafeDistributedGsonStorageMap<V> extends TypeSafeMapImpl<String, V> implements
        TypeSafeDistributedStorageMap<V> {

    // Used to save/load records
    private final Gson gson;

    // The direcory files will be saved in
    private final String directory;

    // KeyType is ALWAYS Strings here
    private final static Type keyType = CoreTypes.STRING;

    // The value type to use during de/serialization
    private final Type valueType;

    // Whether or not to use the AutoSaveable.saveAll method when allowed
    private final boolean useValueClassSerialization;

    // Keys whose records are deleted on the next save
    private final TypeSafeSet<String> toDelete = new TypeSafeSetImpl<String>(new HashSet<String>(),
            CoreTypes.STRING);

    /**
     * The plugin-facing constructor
     *
     * @param gson
     *            The Gson instance to be used for (de)serialization
     * @param directory
     *            The name of the directory files will be saved in
     * @param valueType
     *            The value type to use during de/serialization
     */
    public TypeSafeDistributedGsonStorageMap(Gson gson, String directory, Type valueType) {
        // Only top-level maps register a shutdown hook. Child maps made by the put methods pass
        // false, so they are saved through their parent instead.
        this(gson, directory, valueType, true); // put on shutdown saving on
    }

    /**
     * The workhorse constructor used both in this class and in recursive objects which treat the
     * maps as variables so as to avoid nesting shutdown hooks
     *
     * @param gson
     *            The Gson instance to be used for (de)serialization
     * @param directory
     *            The name of the directory files will be saved in
     * @param valueType
     *            The value type to use during de/serialization
     * @param save
     *            Whether to add a shutdown hook to save values on exit
     */
    /* package */TypeSafeDistributedGsonStorageMap(Gson gson, String directory, Type valueType, boolean save) {
        // Construct the parent TypeSafeMapImpl (acts as the Map ST database)
        super(new HashMap<String, V>(), keyType, valueType);

        // Ensure Java collections are not passed as valueTypes
        assert !ReflectionUtil.isJavaCollection(valueType);

        this.gson = gson;
        this.directory = directory;
        this.valueType = valueType;

        // Use the AutoSaveable.saveAll method when the value type allows it
        useValueClassSerialization = ReflectionUtil.isAutoSaveable(this.valueType);

        // Ensure the configuration folder exist
        File dir = new File(directory);
        // mkdir creates only the last path level, so the parent directory must already exist.
        // Child maps are built after their parent, so their directory is created inside the
        // parent's.
        if (!dir.exists()) {
            // Create the folder, no failure recording necessary
            dir.mkdir();
        }

        // Add the shutdown hook for last-minute saving
        if (save) { // Unless we tell it not to (like a child)
            // The hook keeps this map reachable until the JVM exits.
            Runtime.getRuntime().addShutdownHook(new dumpValuesOnExit());
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.telderix.mbapi.storage.TypeSafeDistributedStorageMap#exists(java.lang.String)
     */
    @Override
    public boolean exists(String key) {
        // A removed key still counts as existing until saveAll or unloadAll deletes its file.
        return containsKey(key) || new File(directory, key).exists();
    }

    @Override
    public boolean load(String key, ConstructorFactory<V> fac) {
        // The key is used directly as the file name inside the directory.
        File record = new File(directory, key);

        // The factory is called even when a record exists. Its value is kept if there is no
        // record, or if Gson returns null, for example on an empty file.
        V value = fac.get(); // In case no saved object exists, use this
        // Set to false when a record is there but cannot be read.
        boolean result = true;

        if (record.exists()) {
            try {
                try (BufferedReader br = new BufferedReader(new FileReader(record))) {
                    value = gson.fromJson(br, valueType);

                    // Gson is ok with giving a null, but not us.
                    if (value == null) {
                        value = fac.get();
                    }
                }
            } catch( IOException ioe ) {
                ioe.printStackTrace();
                // Nothing is put, so no save can write the default over the unread record
                value = null;
                result = false;
            }
        }

        // Only add the value if the key is not loaded yet
        if( value != null && !containsKey(key) ) {
            // A key that is already loaded keeps its in-memory value, and the value just read is
            // discarded.
            put(key, value);
        }

        return result;
    }

    @Override
    public boolean save(String key) {
        // The key is in memory, so a pending deletion from an earlier remove no longer applies
        toDelete.remove(key);
        // AutoSaveable values, such as child maps, write their own files. This map writes nothing
        // at directory/key for them.
        if (useValueClassSerialization) {
            // The value saves itself
            ((AutoSaveable) get(key)).saveAll();
        } else {
            try {
                // FileWriter truncates the file, so the record is replaced as a whole.
                try (BufferedWriter bw = new BufferedWriter(new FileWriter(new File(directory, key)))) {
                    gson.toJson(get(key), valueType, bw);
                }
            } catch( IOException ioe ) {
                ioe.printStackTrace();
                return false;
            }
        }
        return true;
    }

    @Override
    public V remove(String key) {
        // The file stays on disk until processDeletions runs in saveAll or unloadAll. A key that
        // was never in memory is not marked for deletion.
        V val = super.remove(key);
        if (val != null) {
            // Mark for deletions in case something is already saving
            toDelete.add( key );

            // Only return if we've actually removed something
            return val;
        }
        return null;
    }

    /**
     * Deletes the file associated to the key given
     *
     * @param key
     */
    private void delete(String key) {
        try {
            File record = new File(directory, key);
            if (record.exists()) {
                // Delete self and log success of self deletion
                boolean success = record.delete();
                if (!success) {
                    Bukkit.getLogger().severe("[MBAPI] Could not delete record '" + record.getCanonicalPath() + "': File does not exist.");
                }
            }
        } catch (IOException ioe) {
            Bukkit.getLogger().severe("[MBAPI] Could not delete record '" + key + "' from directory '" + directory + "':" );
            ioe.printStackTrace();
        }
    }

    /**
     * Saves a key before removing
     *
     * @param key
     */
    @Override
    public void unload(String key) {
        // This removes the key through super, so the key is not marked and its record is kept.
        // A key that could not be saved stays in memory.
        if (save(key)) {
            super.remove(key);
        }
    }

    /**
     * Deletes the records of removed keys
     */
    private void processDeletions() {
        // Each key is dropped from toDelete after one attempt, even if the delete failed, so
        // failed deletes are not retried.
        for( Iterator<String> iter = toDelete.iterator(); iter.hasNext(); ) {
            delete(iter.next());
            iter.remove();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.telderix.mbapi.storage.TypeSafeDistributedStorageMap#loadAll()
     */
    @SuppressWarnings("unchecked")
    @Override
    public void loadAll() {
        // Ensure this is being treated like a member variable
        if (useValueClassSerialization) {
            // Only subclasses of AutoSaveable will get this far.
            @SuppressWarnings("rawtypes")
            ParameterizedType type = (ParameterizedType) valueType;
            // valueType must be a ParameterizedType here; a raw class fails this cast.
            Type[] typeArgs = type.getActualTypeArguments();

            // A distributed map type carries only [V], while a unified map type carries [K, V].
            if (TypeSafeDistributedStorageMap.class.equals(ReflectionUtil.getClass(type))) {
                // A distributed map only has the value type argument
                Type valueType = typeArgs[0];

                // Iterate over the list of files in the directory
                for( String s : new File(directory).list() ) {
                    // Load every child map from its respective key (which are
                    // directories!)
                    putTypeSafeDistributedStorageMap(s, valueType).loadAll();
                }
            } else if (TypeSafeUnifiedStorageMap.class.equals(ReflectionUtil.getClass(type))) {
                // Distinguish K and V
                Type keyType = typeArgs[0];
                // Each directory entry is one child map's name. A distributed child is a directory
                // and a unified child is a file.
                Type valueType = typeArgs[1];

                // Iterate over the list of files in the directory
                for( String s : new File(directory).list() ) {
                    // Load every child map from its respective key
                    putTypeSafeUnifiedStorageMap(s, keyType, valueType).loadAll();
                }
            } else {
                // No other AutoSaveable value type can be bulk-loaded.
                throw new RuntimeException("Unknown map type");
            }
        } else {
            // Iterate over the list of files in the directory
            for( String s : new File(directory).list() ) {
                // The directory must exist and be listable, because list() returns null otherwise.
                try {
                    // Unlike load, a null result from Gson is stored as it is, and keys already in
                    // memory are overwritten.
                    try (BufferedReader br = new BufferedReader(new FileReader(new File(directory, s)))) {
                        // This gets the parsed object from the Json text
                        V value = gson.fromJson(br, valueType);

                        // That object is then put into our api map to allow access
                        put(s, value);
                    }
                } catch( IOException ioe ) {
                    ioe.printStackTrace();
                }
            }
        }
    }

    @Override
    public void saveAll() {
        // Save every key
        for( String key : keySet() ) {
            // saveAll keeps every key in memory after saving it.
            save(key);
        }

        // Handle deletions
        processDeletions();
    }

    @Override
    public void unloadAll() {
        // Save and remove every key
        for( Iterator<String> iter = keySet().iterator(); iter.hasNext(); ) {
            // Save before cleanup
            if (save(iter.next())) {
                // Removing through the keySet iterator drops the entry from the map without
                // marking its record for deletion. A key that could not be saved stays.
                iter.remove();
            }
        }

        // Handle deletions
        processDeletions();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.telderix.mbapi.storage.TypeSafeDistributedStorageMap#putTypeSafeDistributedStorageMap
     * (java.lang.String, java.lang.reflect.Type)
     */
    @Override
    public <V2> TypeSafeDistributedStorageMap<V2> putTypeSafeDistributedStorageMap(String key, Type valueType) {
        // Directly create a new child map, it will be located at key, a directory
        // By treating it like a member variable, we avoid nesting shutdown hooks
        @SuppressWarnings("unchecked")
        V value = (V) new TypeSafeDistributedGsonStorageMap<V2>(gson, directory + '/' + key, valueType, false);

        // Place the variable in the map and return a corrected value
        put(key, value);

        // This is an unchecked cast back to the type the caller asked for.
        return (TypeSafeDistributedStorageMap<V2>) value;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.telderix.mbapi.storage.TypeSafeDistributedStorageMap#putTypeSafeUnifiedStorageMap( java.lang.String,
     * java.lang.reflect.Type, java.lang.reflect.Type)
     */
    @Override
    public <K, V2> TypeSafeUnifiedStorageMap<K, V2> putTypeSafeUnifiedStorageMap(String key, Type keyType, Type valueType) {
        // Directly create a new child map, it will be located at key
        // By treating it like a member variable, we avoid nesting shutdown hooks
        @SuppressWarnings("unchecked")
        V value = (V) new TypeSafeUnifiedGsonStorageMap<K, V2>(gson, directory + '/' + key, keyType, valueType, false);

        // Place the variable in the map and return a corrected value
        put(key, value);

        return (TypeSafeUnifiedStorageMap<K, V2>) value;
    }

    /**
     * The class used for the shutdown hook, the thread of which which will
     * initiate a save of all current values
     */
    private class dumpValuesOnExit extends Thread {
        public dumpValuesOnExit() {
            super();
        }

        /**
         * unload removes entries, so looping over the live key set would throw
         * ConcurrentModificationException. A copied array avoids that.
         */
        @Override
        public void run() {
            // Iterate over a static snapshot of the key set
            for (String key : keySet().toArray()) {
                // Unloading saves the key
                unload(key);
            }

            // Removed keys' records go too, as saveAll would delete them
            processDeletions();
        }
    }
}
