package com.telderix.mbapi.storage.impl;

import com.telderix.mbapi.storage.TypeSafeStorageSet;
import com.telderix.typesafety.TypeSafeSet;
import com.telderix.typesafety.impl.TypeSafeSetImpl;
import com.telderix.typesafety.util.ParameterizedTypeImpl;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.TreeSet;

/**
 * An implementation of TypeSafeStorageSet which uses Gson for serialization
 *
 * @param <E>
 */
public class TypeSafeGsonStorageSet<E> extends TypeSafeSetImpl<E> implements TypeSafeStorageSet<E> {

    // Used to save/load records
    private final Gson gson;


    // The direcory files will be saved in
    private final String directory;
    /**
     * The file is directory + filename, so the directory must end with a separator.
     * GsonStorageManager passes prefix + '/'.
     */
    private final String filename;

    /**
     * unloadAll writes only after a load, so a set that was never loaded cannot overwrite its file
     * with empty contents.
     */
    private boolean loaded = false;

    /**
     * This raw type is given the element type below, so Gson can rebuild elements of the right
     * class.
     */
    private static final Type TYPE_SAFE_SET_TYPE = new TypeToken<TypeSafeSet>() {}.getType();

    // The value type to use during de/serialization
    private final Type elementType;

    // The resulting ParameterizedType
    private final Type parameterizedType;

    /**
     * The plugin-facing constructor
     *
     * @param gson
     *            The Gson instance to be used for (de)serialization
     * @param directory
     *            The name of the directory files will be saved in
     * @param filename
     *            The containing file
     * @param elementType
     *            The value type to use during de/serialization
     */
    public TypeSafeGsonStorageSet(Gson gson, String directory, String filename, Type elementType) {
        // Construct the parent TypeSafeSetImpl backed by a TreeSet
        super(new TreeSet<E>(), elementType);

        this.gson = gson;

        this.directory = directory;
        this.filename = filename;

        // Elements are kept in a TreeSet, so they must be mutually comparable, and they are saved
        // in sorted order.
        this.elementType = elementType;


        // The set type used for (de)serialization
        parameterizedType = new ParameterizedTypeImpl(TYPE_SAFE_SET_TYPE).addParamType(this.elementType);

        // Add the shutdown hook for last-minute saving
        Runtime.getRuntime().addShutdownHook(new dumpValuesOnExit());

        // Ensure the configuration folder exists
        File dir = new File(directory);
        if( !dir.exists() ) {
            // Create the folder, no failure recording necessary
            dir.mkdir();
        }
    }

    @Override
    public void loadAll() {

        // Nothing to load if the file does not exist yet
        File record = new File(directory, filename);
        if(!record.exists()) {
            // A missing file counts as loaded, so the next unloadAll creates it.
            loaded = true;
            return;
        }

        try {
            try (BufferedReader br = new BufferedReader(new FileReader(record))) {
                // If reading throws, clear is skipped and the current contents stay. The set is
                // not marked loaded, so unloadAll cannot overwrite the file it could not read.
                TypeSafeSet<E> set = gson.fromJson(br, parameterizedType);

                // clear this and add all; Gson gives null for an empty file, which holds no elements
                clear();
                if (set != null) {
                    addAll(set);
                }
                loaded = true;
            }
        } catch( IOException ioe ) {
            ioe.printStackTrace();
        }
    }

    @Override
    public void saveAll() {
        // Save to file
        try {
            try (BufferedWriter bw = new BufferedWriter(new FileWriter(new File(directory, filename)))) {
                // Serializing through the parameterized type writes the elements with their own
                // type's adapters.
                gson.toJson(this, parameterizedType, bw);
            }
        } catch( IOException ioe ) {
            // Thrown, so unloadAll stops before it clears elements that were not written
            throw new RuntimeException(ioe);
        }
    }

    @Override
    public void unloadAll() {
        if(loaded) {
            saveAll();

            clear();
            loaded = false;
        }
    }

    /**
     * The class used for the shutdown hook, the thread of which which will
     * initiate a save of all current values
     */
    private class dumpValuesOnExit extends Thread {
        public dumpValuesOnExit() {
            super();
        }

        @Override
        public void run() {
            // This saves on exit only if the set was loaded, and it empties the set afterwards.
            unloadAll();
        }
    }
}
