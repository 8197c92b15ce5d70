/*
 * Tests the distributed map using one plugin whose data folder is emptied before any test runs.
 * Each test uses its own store name, so each test gets its own directory under that folder and
 * they do not disturb one another. The tests check one file per key after saveAll, per-key load,
 * unload and remove, that a record which cannot be read or written keeps memory as it was, and
 * nested child maps. A last test runs this class's main in a second JVM to check what the exit
 * hook saves and deletes.
 */
package com.telderix.mbapi.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telderix.mbapi.MbapiPlugin;
import com.telderix.mbapi.TestPlugins;
import com.telderix.mbapi.util.ConfigurationContext;
import com.telderix.mbapi.util.ConstructorFactory;
import com.telderix.typesafety.util.ParameterizedTypeImpl;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Set;

class DistributedStorageMapTest {

    static class DistributedPlugin extends MbapiPlugin {}

    record Home(String world, int x) {}

    /**
     * Each call returns a new Home, but records compare by their components, so assertEquals
     * against SPAWN.get() works.
     */
    private static final ConstructorFactory<Home> SPAWN = new ConstructorFactory<Home>() {
        @Override
        public Home get() {
            return new Home("world", 0);
        }
    };

    private static File folder;
    private static StorageManager storage;

    @BeforeAll
    static void setUp() throws Exception {
        // Emptying the folder first means the file assertions see only what this run wrote.
        DistributedPlugin plugin = TestPlugins.fresh(new DistributedPlugin());
        folder = plugin.getDataFolder();
        storage = new ConfigurationContext(plugin, SerializationStrategy.MULTIGSON).storageManager;
    }

    @Test
    void recordsAreSavedOneFileAKeyAndLoadedBack() {
        TypeSafeDistributedStorageMap<Home> homes = storage.getDistributedStorageMap("homes", Home.class);
        homes.put("alice", new Home("world", 1));
        homes.put("bob", new Home("nether", 2));
        homes.saveAll();
        // The file names are exactly the keys.
        assertEquals(Set.of("alice", "bob"), Set.of(new File(folder, "homes").list()));

        TypeSafeDistributedStorageMap<Home> again = storage.getDistributedStorageMap("homes", Home.class);
        again.loadAll();
        assertEquals(homes.getMap(), again.getMap());
    }

    @Test
    void keysLoadUnloadAndRemove() {
        TypeSafeDistributedStorageMap<Home> homes = storage.getDistributedStorageMap("keys", Home.class);
        homes.put("alice", new Home("world", 1));
        // unload saves alice and then drops it from memory, so containsKey becomes false while
        // exists still finds the record.
        homes.unload("alice");
        assertFalse(homes.containsKey("alice"));
        assertTrue(homes.exists("alice"));
        assertFalse(homes.exists("bob"));

        assertTrue(homes.load("alice", SPAWN));
        assertEquals(new Home("world", 1), homes.get("alice"));
        // bob has no record, so the load uses the factory's value and still returns true.
        assertTrue(homes.load("bob", SPAWN));
        assertEquals(SPAWN.get(), homes.get("bob"));

        // After alice is removed, saveAll deletes her file.
        homes.remove("alice");
        // A key put back after its remove keeps its record
        homes.remove("bob");
        homes.put("bob", new Home("nether", 3));
        homes.saveAll();
        assertFalse(new File(folder, "keys/alice").exists());
        assertTrue(new File(folder, "keys/bob").isFile());

        // unloadAll empties memory but leaves the saved files in place.
        homes.unloadAll();
        assertTrue(homes.isEmpty());
        assertTrue(new File(folder, "keys/bob").isFile());
    }

    @Test
    void aRecordThatCannotBeReadOrWrittenLosesNothing() {
        TypeSafeDistributedStorageMap<Home> homes = storage.getDistributedStorageMap("broken", Home.class);
        // A directory where the record should be can be neither read nor written
        new File(folder, "broken/alice").mkdir();
        // Reading a directory fails, so load returns false and puts nothing in memory.
        assertFalse(homes.load("alice", SPAWN));
        assertFalse(homes.containsKey("alice"));
        homes.put("alice", SPAWN.get());
        // Saving alice over the directory fails, so unloadAll keeps her in memory.
        homes.unloadAll();
        assertEquals(SPAWN.get(), homes.get("alice"));
        // Nothing left for the exit hook to write over the directory
        homes.clear();
    }

    @Test
    void distributedChildIsSavedAndRebuiltThroughItsParent() {
        // This ParameterizedType tells the parent map that its values are child maps of Home.
        Type childType = new ParameterizedTypeImpl(TypeSafeDistributedStorageMap.class).addParamType(Home.class);
        TypeSafeDistributedStorageMap<TypeSafeDistributedStorageMap<Home>> towns = storage.getDistributedStorageMap("towns", childType);
        TypeSafeDistributedStorageMap<Home> east = towns.putTypeSafeDistributedStorageMap("east", Home.class);
        east.put("alice", new Home("world", 1));
        towns.saveAll();
        // The child is stored as a directory inside the parent's directory, with one file per
        // child key.
        assertTrue(new File(folder, "towns/east/alice").isFile());

        TypeSafeDistributedStorageMap<TypeSafeDistributedStorageMap<Home>> again = storage.getDistributedStorageMap("towns", childType);
        again.loadAll();
        assertEquals(new Home("world", 1), again.get("east").get("alice"));
    }

    @Test
    void exitSavesKeysAndDeletesRemovedOnes() throws Exception {
        // Exit code 0 means the second JVM's main and exit hooks finished without an uncaught
        // error.
        assertEquals(0, TestPlugins.exitCodeOf(DistributedStorageMapTest.class));
        // alice was removed after being saved, so the exit hook deletes her file. carol was never
        // saved explicitly and is written at exit.
        assertEquals(Set.of("bob", "carol"), Set.of(new File(folder, "exit").list()));
    }

    /**
     * The JVM that exitSavesKeysAndDeletesRemovedOnes starts: it leaves saving to the exit hook.
     */
    public static void main(String[] args) {
        // A plugin of the same class, whose exit directory is the one the parent test reads.
        TypeSafeDistributedStorageMap<Home> homes = new ConfigurationContext(new DistributedPlugin(), SerializationStrategy.MULTIGSON)
                .storageManager.getDistributedStorageMap("exit", Home.class);
        homes.put("alice", new Home("world", 1));
        homes.put("bob", new Home("world", 2));
        // Saving alice first is what gives the exit hook a file to delete after her remove.
        homes.saveAll();
        homes.remove("alice");
        homes.put("carol", new Home("world", 3));
    }
}
