// Stand-in for Forge's LootModifierManager: loads the global loot modifiers from the classpath and applies them in order.
package net.minecraftforge.common.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraftforge.registries.ForgeRegistries;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LootModifierManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(LootModifierManager.class);
    private static final String INDEX = "data/forge/loot_modifiers/global_loot_modifiers.json";

    private static volatile List<IGlobalLootModifier> modifiers = List.of();

    private LootModifierManager() {
    }

    /**
     * Reads the index and each modifier file through the class loader, merging every copy of the
     * index on the classpath in the order the loader finds them; Forge's manager is instead a
     * data-pack reload listener that reads these files from the server's resources on each reload.
     */
    public static void load() {
        List<IGlobalLootModifier> loaded = new ArrayList<>();
        for (ResourceLocation id : readIndex()) {
            IGlobalLootModifier modifier = readModifier(id);
            if (modifier != null) {
                loaded.add(modifier);
            }
        }
        modifiers = Collections.unmodifiableList(loaded);
        LOGGER.info("Loaded {} global loot modifiers", loaded.size());
    }

    public static ObjectArrayList<ItemStack> apply(List<ItemStack> loot, LootContext context) {
        ObjectArrayList<ItemStack> result = new ObjectArrayList<>(loot);
        for (IGlobalLootModifier modifier : modifiers) {
            result = modifier.apply(result, context);
        }
        return result;
    }

    private static Set<ResourceLocation> readIndex() {
        Set<ResourceLocation> ids = new LinkedHashSet<>();
        for (URL url : resources(INDEX)) {
            JsonObject index = readJson(url).getAsJsonObject();
            if (index.has("replace") && index.get("replace").getAsBoolean()) {
                ids.clear();
            }
            for (JsonElement entry : index.getAsJsonArray("entries")) {
                ids.add(new ResourceLocation(entry.getAsString()));
            }
        }
        return ids;
    }

    private static IGlobalLootModifier readModifier(ResourceLocation id) {
        String path = "data/" + id.m_135827_() + "/loot_modifiers/" + id.m_135815_() + ".json";
        URL url = LootModifierManager.class.getClassLoader().getResource(path);
        if (url == null) {
            LOGGER.error("Couldn't find loot modifier {} at {}", id, path);
            return null;
        }
        JsonElement json = readJson(url);
        ResourceLocation type = new ResourceLocation(json.getAsJsonObject().get("type").getAsString());
        Codec<? extends IGlobalLootModifier> codec = ForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.m_7745_(type);
        if (codec == null) {
            LOGGER.error("Unknown loot modifier type {} in {}", type, id);
            return null;
        }
        DataResult<? extends IGlobalLootModifier> result = codec.parse(JsonOps.INSTANCE, json);
        if (result.error().isPresent()) {
            LOGGER.error("Couldn't decode loot modifier {}: {}", id, result.error().get().message());
            return null;
        }
        return result.result().orElseThrow();
    }

    private static List<URL> resources(String path) {
        try {
            Enumeration<URL> found = LootModifierManager.class.getClassLoader().getResources(path);
            return Collections.list(found);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static JsonElement readJson(URL url) {
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
