package com.telderix.mbapi;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Gives tests plugins whose data folders start empty.
 */
public final class TestPlugins {

    private TestPlugins() {}

    /**
     * Deletes the plugin's data folder and all it contains, then returns the same plugin.
     */
    public static <P extends MbapiPlugin> P fresh(P plugin) throws IOException {
        File folder = plugin.getDataFolder();
        if (folder.exists()) {
            // Deepest paths first, so each folder is empty when it is deleted
            try (Stream<Path> paths = Files.walk(folder.toPath())) {
                paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        return plugin;
    }

    /**
     * Runs the class's main in a second JVM, whose exit hooks run as a server's would, and gives
     * its exit code.
     */
    public static int exitCodeOf(Class<?> main) throws IOException, InterruptedException {
        // The running JVM's own java binary and class path, so the child loads the same classes.
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        // The child's output goes to this process's streams. waitFor blocks until the child exits.
        return new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), main.getName())
                .inheritIO().start().waitFor();
    }
}
