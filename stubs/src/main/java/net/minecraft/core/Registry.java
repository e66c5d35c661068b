// Stand-in for Minecraft's Registry: an id <-> value map, iterable in registration order.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public interface Registry<T> extends Iterable<T> {

    static <T> T register(Registry<? super T> registry, ResourceLocation id, T value) {
        ((MappedRegistry<? super T>) registry).register(id, value);
        return value;
    }

    @Nullable
    T m_7745_(@Nullable ResourceLocation id);

    @Nullable
    ResourceLocation m_7981_(T value);

    ResourceKey<? extends Registry<T>> key();

    boolean containsKey(ResourceLocation id);

    Set<ResourceLocation> keySet();

    Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key);

    default Holder<T> wrapAsHolder(T value) {
        // Unregistered values still get a keyed Reference here; Minecraft returns a direct holder
        // for them.
        return new Holder.Reference<>(ResourceKey.m_135785_(key(), m_7981_(value)), value);
    }

    default HolderLookup.RegistryLookup<T> asLookup() {
        return this::getHolder;
    }
}
