// Stand-in for Minecraft's Biomes: vanilla biome keys, each registered as a plain Biome.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Biomes {
    public static final ResourceKey<Biome> PLAINS = register("plains");
    public static final ResourceKey<Biome> DESERT = register("desert");
    public static final ResourceKey<Biome> FOREST = register("forest");
    public static final ResourceKey<Biome> JUNGLE = register("jungle");
    public static final ResourceKey<Biome> SNOWY_PLAINS = register("snowy_plains");

    /**
     * Minecraft's Biomes only declares keys; real biomes come from the level's dynamic registry,
     * not a built-in registry filled here.
     */
    private static ResourceKey<Biome> register(String id) {
        ResourceLocation location = new ResourceLocation("minecraft", id);
        ((MappedRegistry<Biome>) BuiltInRegistries.BIOME).register(location, new Biome());
        return ResourceKey.m_135785_(Registries.f_256952_, location);
    }

    public static Holder<Biome> holder(ResourceKey<Biome> key) {
        Registry<Biome> registry = BuiltInRegistries.BIOME;
        Biome biome = registry.m_7745_(key.m_135782_());
        if (biome == null) {
            throw new IllegalArgumentException("Unknown biome " + key.m_135782_());
        }
        return registry.wrapAsHolder(biome);
    }
}
