// Stand-in for Minecraft's RegistryAccess: the registries a level reaches, answered from BuiltInRegistries.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess BUILT_IN = new RegistryAccess() {
        @Override
        public <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> registryKey) {
            Registry<E> registry = BuiltInRegistries.registryFor(registryKey);
            if (registry == null) {
                throw new IllegalStateException("Missing registry: " + registryKey);
            }
            return registry;
        }
    };

    <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> registryKey);

    @Override
    default <T> HolderLookup.RegistryLookup<T> m_255025_(ResourceKey<? extends Registry<? extends T>> registryKey) {
        return this.<T>m_175515_(registryKey).asLookup();
    }
}
