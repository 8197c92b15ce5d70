package com.telderix.mbapi.storage.impl;

import com.telderix.mbapi.storage.TypeSafeUnifiedStorageMap;
import com.telderix.mbapi.util.ReflectionUtil;
import com.telderix.typesafety.TypeSafeMap;
import com.telderix.typesafety.impl.TypeSafeMapImpl;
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
import java.util.HashMap;

/**
 * An implementation of TypeSafeUnifiedStorageMap that uses Gson for serialization
 *
 * @param <K>
 * @param <V>
 */
public class TypeSafeUnifiedGsonStorageMap<K, V> extends TypeSafeMapImpl<K, V> implements
        TypeSafeUnifiedStorageMap<K, V> {

    /**
     * This raw type is given the key and value types at construction, so Gson can rebuild both.
     */
    private static final Type TYPE_SAFE_MAP = new TypeToken<TypeSafeMap>() {}.getType();

    // Used to save/load records
    private final Gson gson;

    /**
     * This is the full file path, and its parent directory is not created here.
     */
    private final String filename;

    private final Type type;

    // The exit hook writes over an existing file only once loadAll has read it
    private boolean loaded = false;

    public TypeSafeUnifiedGsonStorageMap(Gson gson, String filename, Type keyType, Type valueType) {
        this(gson, filename, keyType, valueType, true);
    }

    /* package */TypeSafeUnifiedGsonStorageMap(Gson gson, String filename, Type keyType, Type valueType, boolean save) {
        // Construct the parent TypeSafeMapImpl (acts as the Map ST database)
        super(new HashMap<K, V>(), keyType, valueType);

        // Ensure AutoSaveables and Java collections are not passed as keyTypes or valueTypes
        assert !ReflectionUtil.isAutoSaveable(keyType);
        // Asserts run only when the JVM is started with -ea.
        assert !ReflectionUtil.isAutoSaveable(valueType);
        assert !ReflectionUtil.isJavaCollection(keyType);
        assert !ReflectionUtil.isJavaCollection(valueType);

        this.gson = gson;

        this.filename = filename;

        this.type =  new ParameterizedTypeImpl(TYPE_SAFE_MAP).addParamType(keyType).addParamType(valueType);

        // Add the shutdown hook for last-minute saving
        if( save ) { // Unless we tell it not to (like a child)
            Runtime.getRuntime().addShutdownHook(new dumpValuesOnExit());
        }
    }

    @Override
    public void loadAll() {
        try {
            File f = new File(filename);
            // A missing file is created empty, and there is nothing to read. An I/O failure here
            // propagates as a RuntimeException, unlike saveAll, which only prints it.
            if(f.createNewFile()) {
                loaded = true;
                return;
            }
            // The file exists
            try (BufferedReader br = new BufferedReader(new FileReader(f))) {
                TypeSafeMap<K, V> m = gson.fromJson(br, type);

                // Loaded entries are merged in, so they overwrite matching keys and leave other keys
                // in place. Gson gives null for an empty file, which holds no entries.
                if (m != null) {
                    putAll(m);
                }
                loaded = true;
            }
        }  catch (IOException ioe) {
            throw new RuntimeException(ioe);
        }
    }

    @Override
    public void saveAll() {
        try {
            // FileWriter truncates the file, and the whole map is rewritten.
            try (BufferedWriter bw = new BufferedWriter(new FileWriter(filename))) {
                gson.toJson(this, type, bw);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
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
            // This saves on exit without clearing the map, unless that would replace a file that
            // was never read, or could not be.
            if (loaded || !new File(filename).exists()) {
                saveAll();
            }
        }
    }
}
