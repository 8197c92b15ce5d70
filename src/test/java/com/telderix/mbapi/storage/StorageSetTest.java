/*
 * Tests storage sets and the set type adapter. A TreeSet adapter for Strings is registered, so
 * sets are written in sorted order. The tests check single-file saves, that unloadAll writes only
 * a set whose loadAll succeeded, failure paths that place a directory where the file should be,
 * and which inner set class the adapter builds.
 */
package com.telderix.mbapi.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telderix.mbapi.MbapiPlugin;
import com.telderix.mbapi.TestPlugins;
import com.telderix.mbapi.util.ConfigurationContext;
import com.telderix.mbapi.util.CoreTypes;
import com.telderix.typesafety.TypeSafeSet;
import com.telderix.typesafety.gson.TypeSafeSetTypeAdapter;
import com.google.gson.GsonBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.AbstractSet;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

class StorageSetTest {

    static class SetPlugin extends MbapiPlugin {}

    private static File folder;
    private static StorageManager storage;

    @BeforeAll
    static void setUp() throws Exception {
        SetPlugin plugin = TestPlugins.fresh(new SetPlugin());
        folder = plugin.getDataFolder();
        // With a TreeSet inner type, elements are saved in natural order: carol, alice, bob are
        // written as alice, bob, carol.
        storage = new ConfigurationContext(plugin, new TypeSafeSetTypeAdapter<String>(TreeSet.class, CoreTypes.STRING)).storageManager;
    }

    @Test
    void elementsAreSavedSortedInOneFileAndLoadedBack() throws Exception {
        TypeSafeStorageSet<String> names = storage.getStorageSet("names", CoreTypes.STRING);
        names.loadAll();
        names.add("carol");
        names.add("alice");
        names.add("bob");
        names.saveAll();
        // Whitespace is stripped so the check does not depend on how Gson formats the output.
        assertEquals("[\"alice\",\"bob\",\"carol\"]", Files.readString(new File(folder, "names").toPath()).replaceAll("\\s", ""));

        TypeSafeStorageSet<String> again = storage.getStorageSet("names", CoreTypes.STRING);
        again.loadAll();
        assertEquals(Set.of("alice", "bob", "carol"), again.getCollection());
    }

    @Test
    void unloadAllWritesOnlyASetThatWasLoaded() throws Exception {
        Path file = new File(folder, "kept").toPath();
        Files.writeString(file, "[\"alice\"]");
        TypeSafeStorageSet<String> kept = storage.getStorageSet("kept", CoreTypes.STRING);
        // kept was never loaded, so bob is only in memory and unloadAll leaves the file as it was.
        kept.add("bob");
        kept.unloadAll();
        assertEquals("[\"alice\"]", Files.readString(file));

        // This load reads alice into the set. Adding bob makes the set alice and bob, which
        // unloadAll then writes and clears.
        kept.loadAll();
        kept.add("bob");
        kept.unloadAll();
        assertTrue(kept.isEmpty());
        assertEquals("[\"alice\",\"bob\"]", Files.readString(file).replaceAll("\\s", ""));
    }

    @Test
    void aFileThatCannotBeReadLeavesTheSetUnloaded() {
        // A directory where the file should be cannot be read
        new File(folder, "unreadable").mkdir();
        TypeSafeStorageSet<String> set = storage.getStorageSet("unreadable", CoreTypes.STRING);
        // Reading the directory fails, so the set stays unloaded and the later unloadAll neither
        // saves nor empties it.
        set.loadAll();
        set.add("alice");
        set.unloadAll();
        // Only a loaded set is saved and emptied
        assertEquals(Set.of("alice"), set.getCollection());
    }

    @Test
    void anEmptyFileLoadsAndAFailedSaveKeepsTheElements() throws Exception {
        File file = new File(folder, "empty");
        // An empty file must load as an empty set without error.
        Files.writeString(file.toPath(), "");
        TypeSafeStorageSet<String> set = storage.getStorageSet("empty", CoreTypes.STRING);
        set.loadAll();
        set.add("alice");
        // A directory where the file should be cannot be written
        file.delete();
        file.mkdir();
        // The failed write surfaces as a RuntimeException, and alice is still in memory
        // afterwards.
        assertThrows(RuntimeException.class, set::unloadAll);
        assertEquals(Set.of("alice"), set.getCollection());
        file.delete();
    }

    @Test
    void adapterBuildsTheInnerSetThroughEitherConstructor() {
        // The input order is b, a, and both HashSet and TreeSet hold the same two elements.
        assertInstanceOf(HashSet.class, read(HashSet.class).getCollection());
        assertEquals(Set.of("a", "b"), read(HashSet.class).getCollection());
        assertInstanceOf(TreeSet.class, read(TreeSet.class).getCollection());
        assertEquals(Set.of("a", "b"), read(TreeSet.class).getCollection());
        // AbstractSet cannot be instantiated, and the adapter returns null instead of throwing.
        assertNull(read(AbstractSet.class));
    }

    private static TypeSafeSet<String> read(Class<?> setClass) {
        TypeSafeSetTypeAdapter<String> adapter = new TypeSafeSetTypeAdapter<>(setClass, CoreTypes.STRING);
        // The adapter is registered under its parameterized type, so fromJson with that same type
        // routes through it.
        return new GsonBuilder().registerTypeAdapter(adapter.getType(), adapter).create().fromJson("[\"b\",\"a\"]", adapter.getType());
    }
}
