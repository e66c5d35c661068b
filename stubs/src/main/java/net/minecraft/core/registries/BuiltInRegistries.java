// Stand-in for Minecraft's BuiltInRegistries: the registries holding vanilla and mod entries.
package net.minecraft.core.registries;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.structure.Structure;
import org.jetbrains.annotations.Nullable;

public class BuiltInRegistries {
    private static final Map<ResourceKey<?>, MappedRegistry<?>> BY_KEY = new HashMap<>();

    public static final MappedRegistry<Attribute> ATTRIBUTE = add(Registries.ATTRIBUTE, null);
    /**
     * Biomes, damage types and structures are fixed registries here; Minecraft loads them per
     * world from data packs and keeps no built-in registry for them.
     */
    public static final MappedRegistry<Biome> BIOME = add(Registries.f_256952_, null);
    public static final MappedRegistry<Block> BLOCK = add(Registries.f_256747_, "air");
    public static final MappedRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = add(Registries.f_256922_, null);
    public static final MappedRegistry<CreativeModeTab> CREATIVE_MODE_TAB = add(Registries.CREATIVE_MODE_TAB, null);
    public static final MappedRegistry<DamageType> DAMAGE_TYPE = add(Registries.DAMAGE_TYPE, null);
    public static final MappedRegistry<EntityType<?>> f_256780_ = add(Registries.f_256939_, "pig");
    public static final MappedRegistry<Item> f_257033_ = add(Registries.f_256913_, "air");
    public static final MappedRegistry<MenuType<?>> MENU = add(Registries.f_256798_, null);
    public static final MappedRegistry<MobEffect> f_256974_ = add(Registries.f_256929_, null);
    public static final MappedRegistry<ParticleType<?>> PARTICLE_TYPE = add(Registries.PARTICLE_TYPE, null);
    public static final MappedRegistry<SoundEvent> SOUND_EVENT = add(Registries.SOUND_EVENT, null);
    public static final MappedRegistry<Structure> STRUCTURE = add(Registries.f_256944_, null);

    private static <T> MappedRegistry<T> add(ResourceKey<? extends Registry<T>> key, @Nullable String defaultId) {
        ResourceLocation defaultKey = defaultId == null ? null : new ResourceLocation("minecraft", defaultId);
        MappedRegistry<T> registry = new MappedRegistry<>(key, defaultKey);
        BY_KEY.put(key, registry);
        return registry;
    }

    // Host-only: the registry named by a Registries key, or null if the host has none for it.
    @Nullable
    @SuppressWarnings("unchecked")
    public static <T> MappedRegistry<T> registryFor(ResourceKey<? extends Registry<? extends T>> key) {
        return (MappedRegistry<T>) BY_KEY.get(key);
    }
}
