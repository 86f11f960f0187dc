// Stand-in for Minecraft 1.21.1: the en_us translations, read from every assets/<namespace>/lang/en_us.json on the class path.
package net.minecraft.locale;

import com.google.gson.Gson;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.file.*;
import java.util.*;
import java.util.stream.Stream;

public final class Language {
    private static Language instance;
    private final Map<String, String> entries = new HashMap<>();
    /**
     * Loads only en_us, once, from each namespace on the class path; Minecraft's client replaces
     * the instance with the chosen language when resources reload.
     */
    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
            try {
                for (URL url : Collections.list(Language.class.getClassLoader().getResources("assets"))) {
                    URI uri = url.toURI();
                    if (uri.getScheme().equals("jar")) {
                        try {
                            FileSystems.newFileSystem(uri, Map.of());
                        } catch (FileSystemAlreadyExistsException ignored) {
                            // opened before
                        }
                    }
                    try (Stream<Path> namespaces = Files.list(Path.of(uri))) {
                        for (Path ns : namespaces.toList()) instance.read(ns.resolve("lang/en_us.json"));
                    }
                }
            } catch (Exception e) { throw new IllegalStateException("Could not read the lang files", e); }
        }
        return instance;
    }
    @SuppressWarnings("unchecked")
    private void read(Path file) throws Exception {
        if (!Files.isRegularFile(file)) return;
        try (Reader reader = Files.newBufferedReader(file)) {
            ((Map<String, Object>) new Gson().fromJson(reader, Map.class)).forEach((k, v) -> entries.put(k, String.valueOf(v)));
        }
    }
    public String getOrDefault(String key) { return entries.getOrDefault(key, key); }
}
