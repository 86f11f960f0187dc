// Stand-in for FML mod discovery: the neoforge.mods.toml files on the class path (minimal TOML reading).
package net.neoforged.fml.loading;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.*;

public record ModFile(Path root, String modId, String version, List<String> dependencies, List<String> mixinConfigs) {
    public static List<ModFile> scan() {
        List<ModFile> out = new ArrayList<>();
        try {
            Enumeration<URL> urls = ClassLoader.getSystemClassLoader().getResources("META-INF/neoforge.mods.toml");
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                String s = url.toString();
                Path root = s.startsWith("jar:") ? Path.of(URI.create(s.substring(4, s.indexOf("!/"))))
                        : Path.of(url.toURI()).getParent().getParent();
                try (InputStream in = url.openStream()) {
                    parse(root, new String(in.readAllBytes(), StandardCharsets.UTF_8), out);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("reading neoforge.mods.toml", e);
        }
        return out;
    }

    private static void parse(Path root, String text, List<ModFile> out) {
        List<String[]> mods = new ArrayList<>();
        Map<String, List<String>> deps = new HashMap<>();
        List<String> mixins = new ArrayList<>();
        String table = "";
        Iterator<String> lines = text.lines().iterator();
        while (lines.hasNext()) {
            String line = lines.next().strip();
            if (line.startsWith("[")) {
                table = line.replaceAll("[\\[\\]\\s]", "");
                if (table.equals("mods")) mods.add(new String[2]);
                continue;
            }
            int eq = line.indexOf('=');
            if (line.startsWith("#") || eq < 0) continue;
            String key = line.substring(0, eq).strip(), value = line.substring(eq + 1).strip();
            if (value.startsWith("'''") || value.startsWith("\"\"\"")) {
                while (value.indexOf(value.substring(0, 3), 3) < 0 && lines.hasNext()) value += lines.next();
                continue;
            }
            char q = value.isEmpty() ? ' ' : value.charAt(0);
            // Quoted values end at the next matching quote with no escape handling, and multi-line
            // strings are skipped entirely, unlike a real TOML parser.
            value = q == '"' || q == '\'' ? value.substring(1, value.indexOf(q, 1)) : value.split("#")[0].strip();
            if (table.equals("mods") && key.equals("modId")) mods.getLast()[0] = value;
            else if (table.equals("mods") && key.equals("version")) mods.getLast()[1] = value;
            else if (table.equals("mixins") && key.equals("config")) mixins.add(value);
            else if (table.startsWith("dependencies.") && key.equals("modId"))
                deps.computeIfAbsent(table.substring(13), k -> new ArrayList<>()).add(value);
        }
        // Versions stay as written, so ${file.jarVersion} is not replaced with the manifest's
        // Implementation-Version as FML does.
        for (String[] m : mods)
            out.add(new ModFile(root, m[0], m[1] == null ? "0" : m[1], deps.getOrDefault(m[0], List.of()), mixins));
    }
}
