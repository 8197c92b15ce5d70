/*
 * Checks that a ConfigurationContext built with the MULTIGSON strategy leaves the plugin's data
 * folder existing as a directory, stores that folder's canonical path as its storage prefix and
 * holds a GsonStorageManager, while one built without a strategy has no storage manager.
 */
package com.telderix.mbapi.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telderix.mbapi.MbapiPlugin;
import com.telderix.mbapi.TestPlugins;
import com.telderix.mbapi.storage.SerializationStrategy;
import com.telderix.mbapi.storage.impl.GsonStorageManager;
import org.junit.jupiter.api.Test;

import java.io.File;

class ConfigurationContextTest {

    static class ContextPlugin extends MbapiPlugin {}

    @Test
    void storageSetUpMakesTheDataFolderAndAGsonStorageManager() throws Exception {
        ContextPlugin plugin = TestPlugins.fresh(new ContextPlugin());
        ConfigurationContext context = new ConfigurationContext(plugin, SerializationStrategy.MULTIGSON);

        File folder = plugin.getDataFolder();
        // getDataFolder creates only plugins/, so the plugin's own folder beneath it must have
        // been made before this check.
        assertTrue(folder.isDirectory());
        assertEquals(folder.getCanonicalPath(), context.storagePrefix);
        assertInstanceOf(GsonStorageManager.class, context.storageManager);

        assertNull(new ConfigurationContext(plugin).storageManager);
    }
}
