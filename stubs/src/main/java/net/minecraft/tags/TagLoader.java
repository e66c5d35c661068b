// Stand-in for Minecraft's tag loading: answers tag membership from the data/<ns>/tags/ files on the classpath.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

public final class TagLoader {
    private static final Map<TagKey<?>, Set<ResourceLocation>> CACHE = new ConcurrentHashMap<>();

    private TagLoader() {
    }

    public static boolean contains(TagKey<?> tag, ResourceLocation id) {
        return members(tag).contains(id);
    }

    public static Set<ResourceLocation> members(TagKey<?> tag) {
        Set<ResourceLocation> cached = CACHE.get(tag);
        if (cached == null) {
            cached = Collections.unmodifiableSet(resolve(tag, new HashSet<>()));
            // The set is kept for the life of the JVM; the game rebuilds its tags on every data
            // reload.
            CACHE.put(tag, cached);
        }
        return cached;
    }

    private static Set<ResourceLocation> resolve(TagKey<?> tag, Set<ResourceLocation> visiting) {
        Set<ResourceLocation> result = new LinkedHashSet<>();
        if (!visiting.add(tag.location())) {
            return result;
        }
        for (JsonObject file : readFiles(tag)) {
            if (file.has("replace") && file.get("replace").getAsBoolean()) {
                result.clear();
            }
            for (JsonElement entry : file.getAsJsonArray("values")) {
                // The "required" flag is ignored and a nested tag with no file adds nothing,
                // whereas the game refuses to build a tag with a required entry it cannot find.
                String id = entry.isJsonObject() ? entry.getAsJsonObject().get("id").getAsString() : entry.getAsString();
                if (id.startsWith("#")) {
                    TagKey<?> nested = new TagKey<>(tag.registry(), new ResourceLocation(id.substring(1)));
                    result.addAll(resolve(nested, visiting));
                } else {
                    result.add(new ResourceLocation(id));
                }
            }
        }
        visiting.remove(tag.location());
        return result;
    }

    private static List<JsonObject> readFiles(TagKey<?> tag) {
        ResourceLocation location = tag.location();
        String path = "data/" + location.m_135827_() + "/tags/" + directory(tag) + "/" + location.m_135815_() + ".json";
        List<JsonObject> files = new ArrayList<>();
        try {
            Enumeration<URL> urls = TagLoader.class.getClassLoader().getResources(path);
            while (urls.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    files.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read tag file " + path, e);
        }
        return files;
    }

    private static String directory(TagKey<?> tag) {
        String registry = tag.registry().m_135782_().m_135815_();
        return switch (registry) {
            case "block", "entity_type", "fluid", "game_event", "item" -> registry + "s";
            default -> registry;
        };
    }
}
