// Stand-in for Forge's RegistryObject: a named reference filled in when its entry is registered.
package net.minecraftforge.registries;

import java.util.Objects;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation name;
    private final ResourceKey<T> key;
    private T value;

    RegistryObject(ResourceLocation name, ResourceKey<? extends Registry<T>> registryKey) {
        this.name = name;
        this.key = ResourceKey.m_135785_(registryKey, name);
    }

    public static <T> RegistryObject<T> create(ResourceLocation name, ResourceKey<? extends Registry<T>> registryKey) {
        RegistryObject<T> object = new RegistryObject<>(name, registryKey);
        @SuppressWarnings("unchecked")
        Registry<T> registry = (Registry<T>) DeferredRegister.registryFor(registryKey);
        // Looked up once here; Forge refreshes the reference after registration, so an object
        // created early stays empty in this stub.
        object.value = registry.m_7745_(name);
        return object;
    }

    @Override
    public T get() {
        return Objects.requireNonNull(value, () -> "Registry Object not present: " + name);
    }

    public boolean isPresent() {
        return value != null;
    }

    public ResourceLocation getId() {
        return name;
    }

    public ResourceKey<T> getKey() {
        return key;
    }

    void bind(T registered) {
        value = registered;
    }
}
