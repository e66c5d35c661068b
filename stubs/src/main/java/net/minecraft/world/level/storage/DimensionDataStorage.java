// Stand-in for Minecraft's DimensionDataStorage: a level's SavedData by name, kept in memory for the server's life.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final Map<String, CompoundTag> savedTags = new HashMap<>();

    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            CompoundTag saved = savedTags.get(name);
            data = saved != null ? load.apply(saved) : create.get();
            cache.put(name, data);
        }
        @SuppressWarnings("unchecked")
        T typed = (T) data;
        return typed;
    }

    /** Writes every entry through its save hook and drops it, so the next lookup loads it back from NBT. */
    public void saveAll() {
        // Minecraft writes only dirty entries and keeps its cache.
        for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
            savedTags.put(entry.getKey(), entry.getValue().m_7176_(new CompoundTag()));
            entry.getValue().setDirty(false);
        }
        cache.clear();
    }

    public CompoundTag getSavedTag(String name) {
        return savedTags.get(name);
    }
}
