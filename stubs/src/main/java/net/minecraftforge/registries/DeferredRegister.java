// Stand-in for Forge's DeferredRegister: entries named up front, created and registered when RegisterEvent fires.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String modid;
    private final Map<ResourceLocation, Entry<T>> entries = new LinkedHashMap<>();
    private boolean registered;

    private DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String modid) {
        this.registryKey = registryKey;
        this.modid = modid;
    }

    public static <B> DeferredRegister<B> create(ResourceKey<? extends Registry<B>> registryKey, String modid) {
        return new DeferredRegister<>(registryKey, modid);
    }

    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        if (registered) {
            throw new IllegalStateException("Cannot register new entries to DeferredRegister after RegisterEvent has been fired.");
        }
        ResourceLocation id = new ResourceLocation(modid, name);
        if (entries.containsKey(id)) {
            throw new IllegalArgumentException("Duplicate registration " + name);
        }
        RegistryObject<I> object = new RegistryObject<>(id, (ResourceKey<? extends Registry<I>>) registryKey);
        entries.put(id, new Entry<>((RegistryObject<T>) object, supplier));
        return object;
    }

    public void register(IEventBus bus) {
        bus.addListener((RegisterEvent event) -> addEntries(event));
    }

    private void addEntries(RegisterEvent event) {
        if (!event.getRegistryKey().equals(registryKey)) {
            return;
        }
        registered = true;
        @SuppressWarnings("unchecked")
        MappedRegistry<T> registry = (MappedRegistry<T>) registryFor(registryKey);
        for (Entry<T> entry : entries.values()) {
            T value = entry.supplier().get();
            registry.register(entry.object().getId(), value);
            entry.object().bind(value);
        }
    }

    /**
     * Only the loot-modifier codec registry and what BuiltInRegistries.registryFor finds are
     * known; any other key throws, where Forge also resolves its own registries.
     */
    static Registry<?> registryFor(ResourceKey<? extends Registry<?>> registryKey) {
        Registry<?> registry = registryKey.equals(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS)
                ? ForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS
                : BuiltInRegistries.registryFor(registryKey);
        if (registry == null) {
            throw new IllegalStateException("No registry for " + registryKey);
        }
        return registry;
    }

    private record Entry<T>(RegistryObject<T> object, Supplier<? extends T> supplier) {
    }
}
