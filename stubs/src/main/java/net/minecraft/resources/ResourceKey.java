// Stand-in for Minecraft's ResourceKey: an id inside a named registry.
package net.minecraft.resources;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;

public class ResourceKey<T> {
    private static final ResourceLocation ROOT = new ResourceLocation("minecraft", "root");
    /**
     * Minecraft interns keys in a weak interner, so keys no longer used can be collected; this map
     * keeps every key for the life of the program.
     */
    private static final Map<ResourceKey<?>, ResourceKey<?>> INTERNED = new ConcurrentHashMap<>();

    private final ResourceLocation registryName;
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation registryName, ResourceLocation location) {
        this.registryName = registryName;
        this.location = location;
    }

    public static <T> ResourceKey<T> m_135785_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return intern(new ResourceKey<>(registry.location, location));
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(ResourceLocation location) {
        return intern(new ResourceKey<>(ROOT, location));
    }

    // Keys are interned as in vanilla, so equal keys are also the same instance.
    @SuppressWarnings("unchecked")
    private static <T> ResourceKey<T> intern(ResourceKey<T> key) {
        return (ResourceKey<T>) INTERNED.computeIfAbsent(key, k -> k);
    }

    public ResourceLocation m_135782_() {
        return location;
    }

    public ResourceLocation registry() {
        return registryName;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceKey<?> key
                && registryName.equals(key.registryName) && location.equals(key.location);
    }

    @Override
    public int hashCode() {
        return 31 * registryName.hashCode() + location.hashCode();
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registryName + " / " + location + "]";
    }
}
