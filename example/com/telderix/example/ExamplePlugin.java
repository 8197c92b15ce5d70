package com.telderix.example;

import com.telderix.mbapi.MbapiPlugin;
import com.telderix.mbapi.storage.StorageManager;
import com.telderix.mbapi.storage.TypeSafeDistributedStorageMap;
import com.telderix.mbapi.storage.TypeSafeStorageSet;
import com.telderix.mbapi.storage.TypeSafeUnifiedStorageMap;
import com.telderix.mbapi.util.ConfigurationContext;
import com.telderix.mbapi.util.CoreTypes;
import com.telderix.typesafety.gson.TypeSafeMapTypeAdapter;
import com.telderix.typesafety.gson.TypeSafeSetTypeAdapter;
import com.telderix.typesafety.util.ParameterizedTypeImpl;

import java.util.HashMap;
import java.util.TreeSet;

/**
 * A plugin that keeps the key=value pairs it is given in each kind of store; main does the server's part.
 */
public class ExamplePlugin extends MbapiPlugin {

    // The record kept for each key in the distributed maps
    record Entry(String value) {}

    /**
     * With no arguments this prints what each store holds from the last run. Otherwise every
     * "key=value" argument is put into all four stores, which then save as the JVM exits.
     */
    public static void main(String[] args) {
        // Adapters for the TreeSet of Strings and the HashMap of String to String that the set and
        // unified map use. The TreeSet keeps the saved keys sorted.
        StorageManager storage = new ConfigurationContext(new ExamplePlugin(),
                new TypeSafeSetTypeAdapter<String>(TreeSet.class, CoreTypes.STRING),
                new TypeSafeMapTypeAdapter<String, String>(HashMap.class, CoreTypes.STRING, CoreTypes.STRING)).storageManager;

        TypeSafeDistributedStorageMap<Entry> entries = storage.getDistributedStorageMap("entries", Entry.class);
        // Entry.class alone cannot name a map of maps, so the value type is built as
        // TypeSafeDistributedStorageMap<Entry>.
        TypeSafeDistributedStorageMap<TypeSafeDistributedStorageMap<Entry>> groups = storage.getDistributedStorageMap("groups",
                new ParameterizedTypeImpl(TypeSafeDistributedStorageMap.class).addParamType(Entry.class));
        TypeSafeUnifiedStorageMap<String, String> pairs = storage.getUnifiedStorageMap("pairs", CoreTypes.STRING, CoreTypes.STRING);
        TypeSafeStorageSet<String> keys = storage.getStorageSet("keys", CoreTypes.STRING);
        // Loaded in both runs: a set, or a unified map with a file, saves itself on exit only once loaded
        entries.loadAll();
        groups.loadAll();
        pairs.loadAll();
        keys.loadAll();

        if (args.length == 0) {
            System.out.println("entries: " + entries.getMap());
            for (String group : groups.keySet()) {
                System.out.println("group " + group + ": " + groups.get(group).getMap());
            }
            System.out.println("pairs: " + pairs.getMap());
            System.out.println("keys: " + keys.getCollection());
            return;
        }

        // A child map saved through groups, one file per key under a directory named latest.
        TypeSafeDistributedStorageMap<Entry> latest = groups.putTypeSafeDistributedStorageMap("latest", Entry.class);
        for (String arg : args) {
            // The limit of 2 splits at the first '=' only, so "a=b=c" gives key "a" and value
            // "b=c". An argument with no '=' gives one element, and pair[1] throws
            // ArrayIndexOutOfBoundsException.
            String[] pair = arg.split("=", 2);
            entries.put(pair[0], new Entry(pair[1]));
            latest.put(pair[0], new Entry(pair[1]));
            pairs.put(pair[0], pair[1]);
            keys.add(pair[0]);
        }
        // No saveAll: the stores save themselves as the JVM exits, as they would when a server stops
    }
}
