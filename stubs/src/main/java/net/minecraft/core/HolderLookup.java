// Stand-in for Minecraft's HolderLookup: holder lookups per registry, as RegistryAccess provides them.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> extends HolderGetter<T> {

    interface Provider {
        <T> HolderLookup.RegistryLookup<T> m_255025_(ResourceKey<? extends Registry<? extends T>> registryKey);
    }

    interface RegistryLookup<T> extends HolderLookup<T> {
    }
}
