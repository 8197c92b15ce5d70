/*
 * Tests unified maps, which keep a whole map in one file. Adapters are registered for
 * String-to-Integer and Point-to-String HashMaps. The tests cover creating the file on first load,
 * merging loaded entries into what is already in memory, keys that are not Strings, a unified
 * child held in a distributed map, and exit-time saving checked in a second JVM.
 */
package com.telderix.mbapi.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telderix.mbapi.MbapiPlugin;
import com.telderix.mbapi.TestPlugins;
import com.telderix.mbapi.util.ConfigurationContext;
import com.telderix.mbapi.util.CoreTypes;
import com.telderix.typesafety.gson.TypeSafeMapTypeAdapter;
import com.telderix.typesafety.util.ParameterizedTypeImpl;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

class UnifiedStorageMapTest {

    static class UnifiedPlugin extends MbapiPlugin {}

    // A key that Gson cannot write as a JSON object's name
    record Point(int x, int y) {}

    private static File folder;
    private static StorageManager storage;

    @BeforeAll
    static void setUp() throws Exception {
        UnifiedPlugin plugin = TestPlugins.fresh(new UnifiedPlugin());
        folder = plugin.getDataFolder();
        storage = storageOf(plugin);
    }

    private static StorageManager storageOf(UnifiedPlugin plugin) {
        // Both adapters go into one context, so a single manager serves both key and value
        // pairings.
        return new ConfigurationContext(plugin,
                new TypeSafeMapTypeAdapter<String, Integer>(HashMap.class, CoreTypes.STRING, Integer.class),
                new TypeSafeMapTypeAdapter<Point, String>(HashMap.class, Point.class, CoreTypes.STRING)).storageManager;
    }

    @Test
    void wholeMapIsSavedToOneFileAndMergedBackOnLoad() {
        TypeSafeUnifiedStorageMap<String, Integer> scores = storage.getUnifiedStorageMap("scores", CoreTypes.STRING, Integer.class);
        // Loading a name that has no file creates the file.
        scores.loadAll();
        assertTrue(new File(folder, "scores").isFile());
        // The file is still empty
        storage.getUnifiedStorageMap("scores", CoreTypes.STRING, Integer.class).loadAll();
        scores.put("a", 1);
        scores.put("b", 2);
        scores.saveAll();

        TypeSafeUnifiedStorageMap<String, Integer> again = storage.getUnifiedStorageMap("scores", CoreTypes.STRING, Integer.class);
        // c is put before loadAll and is still there afterwards, because loading adds a and b
        // instead of replacing the map.
        again.put("c", 3);
        again.loadAll();
        assertEquals(Map.of("a", 1, "b", 2, "c", 3), again.getMap());
    }

    @Test
    void keysThatAreNotStringsRoundTrip() {
        TypeSafeUnifiedStorageMap<Point, String> names = storage.getUnifiedStorageMap("names", Point.class, CoreTypes.STRING);
        // Point keys are written through the map adapter using the Gson instance's map key
        // settings, and this checks that they read back equal.
        names.put(new Point(1, 2), "spawn");
        names.saveAll();

        TypeSafeUnifiedStorageMap<Point, String> again = storage.getUnifiedStorageMap("names", Point.class, CoreTypes.STRING);
        again.loadAll();
        assertEquals(Map.of(new Point(1, 2), "spawn"), again.getMap());
    }

    @Test
    void unifiedChildIsSavedAndRebuiltThroughItsParent() {
        Type childType = new ParameterizedTypeImpl(TypeSafeUnifiedStorageMap.class).addParamType(CoreTypes.STRING).addParamType(Integer.class);
        TypeSafeDistributedStorageMap<TypeSafeUnifiedStorageMap<String, Integer>> teams = storage.getDistributedStorageMap("teams", childType);
        // The child returned here is what the parent's saveAll writes, as the single file
        // teams/red.
        teams.putTypeSafeUnifiedStorageMap("red", CoreTypes.STRING, Integer.class).put("a", 1);
        teams.saveAll();
        assertTrue(new File(folder, "teams/red").isFile());

        TypeSafeDistributedStorageMap<TypeSafeUnifiedStorageMap<String, Integer>> again = storage.getDistributedStorageMap("teams", childType);
        again.loadAll();
        assertEquals(Map.of("a", 1), again.get("red").getMap());
    }

    @Test
    void exitSavesALoadedMapAndLeavesAnUnreadFile() throws Exception {
        Path kept = new File(folder, "kept").toPath();
        // main puts into kept without loading it, so the exit hook must leave this content
        // untouched.
        Files.writeString(kept, "{\"a\":1}");
        assertEquals(0, TestPlugins.exitCodeOf(UnifiedStorageMapTest.class));
        // An exact match without stripping whitespace shows the file was never rewritten.
        assertEquals("{\"a\":1}", Files.readString(kept));
        // exit was loaded before its put, so the exit hook writes it.
        assertEquals("{\"b\":2}", Files.readString(new File(folder, "exit").toPath()).replaceAll("\\s", ""));
    }

    /**
     * The JVM that exitSavesALoadedMapAndLeavesAnUnreadFile starts: it leaves saving to the exit hooks.
     */
    public static void main(String[] args) {
        StorageManager storage = storageOf(new UnifiedPlugin());
        // Explicit type arguments are needed because the result is not assigned, which leaves
        // nothing to infer K and V from.
        storage.<String, Integer>getUnifiedStorageMap("kept", CoreTypes.STRING, Integer.class).put("b", 2);
        TypeSafeUnifiedStorageMap<String, Integer> exit = storage.getUnifiedStorageMap("exit", CoreTypes.STRING, Integer.class);
        exit.loadAll();
        exit.put("b", 2);
    }
}
