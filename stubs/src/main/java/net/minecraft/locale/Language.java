// Stand-in for Minecraft's Language: English translations read from every assets/<ns>/lang/en_us.json on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public class Language {
    private static final String LANG_FILE = "lang/en_us.json";
    /**
     * Built once by the first getInstance call and never replaced, unlike Minecraft's Language,
     * whose instance the client swaps through inject when the language changes.
     */
    private static Language instance;

    private final Map<String, String> entries;

    private Language(Map<String, String> entries) {
        this.entries = entries;
    }

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language(loadAll());
        }
        return instance;
    }

    public String getOrDefault(String key) {
        return entries.getOrDefault(key, key);
    }

    public boolean has(String key) {
        return entries.containsKey(key);
    }

    private static Map<String, String> loadAll() {
        Map<String, String> entries = new HashMap<>();
        try {
            Enumeration<URL> roots = Language.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("jar")) {
                    loadFromJar(root, entries);
                } else {
                    loadFromDirectory(Paths.get(root.toURI()), entries);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read language files", e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException("Bad classpath entry", e);
        }
        return entries;
    }

    private static void loadFromDirectory(Path assets, Map<String, String> entries) throws IOException {
        List<Path> files;
        try (Stream<Path> namespaces = Files.list(assets)) {
            files = namespaces.map(namespace -> namespace.resolve(LANG_FILE)).filter(Files::isRegularFile).toList();
        }
        for (Path file : files) {
            try (InputStream in = Files.newInputStream(file)) {
                read(in, entries);
            }
        }
    }

    private static void loadFromJar(URL assets, Map<String, String> entries) throws IOException {
        JarURLConnection connection = (JarURLConnection) assets.openConnection();
        connection.setUseCaches(false);
        try (JarFile jar = connection.getJarFile()) {
            for (JarEntry entry : jar.stream().toList()) {
                if (entry.getName().matches("assets/[^/]+/" + LANG_FILE)) {
                    try (InputStream in = jar.getInputStream(entry)) {
                        read(in, entries);
                    }
                }
            }
        }
    }

    private static void read(InputStream in, Map<String, String> entries) throws IOException {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                // Values are stored exactly as written, whereas Minecraft rewrites %d and %f style
                // placeholders to %s when it loads a language file.
                entries.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
    }
}
