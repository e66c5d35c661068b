// Stand-in for Forge's mod loader: reads META-INF/mods.toml, constructs the @Mod classes, registers subscribers, fires the load events.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

public final class ModLoader {
    private static final String MODS_TOML = "META-INF/mods.toml";
    private static final Pattern MOD_ID = Pattern.compile("^modId\\s*=\\s*\"([^\"]+)\"");
    private static final List<String> SKIPPED_PACKAGES =
            List.of("net.minecraft.", "net.minecraftforge.", "com.mojang.", "software.bernie.");
    private static final byte[] MOD_DESCRIPTOR = bytes("Lnet/minecraftforge/fml/common/Mod;");
    private static final byte[] SUBSCRIBER_DESCRIPTOR = bytes("Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;");

    private static Dist loadedDist;

    private ModLoader() {
    }

    public static synchronized boolean isLoaded() {
        return loadedDist != null;
    }

    public static synchronized void load(Dist dist) {
        if (loadedDist != null) {
            if (loadedDist != dist) {
                throw new IllegalStateException("Mods are already loaded for " + loadedDist + ", not " + dist);
            }
            return;
        }
        loadedDist = dist;
        FMLEnvironment.dist = dist;
        if (dist.isClient()) {
            new Minecraft();
        }
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        for (URL modsToml : resources(MODS_TOML)) {
            constructMods(modsToml, dist, modBus);
        }
        fireRegistryEvents(modBus);
        fireAttributeEvent(modBus);
        fireSpawnPlacementEvent(modBus);
        fireCreativeTabEvents(modBus);
        modBus.post(new FMLCommonSetupEvent());
        if (dist.isClient()) {
            modBus.post(new FMLClientSetupEvent());
            modBus.post(new RegisterKeyMappingsEvent(Minecraft.m_91087_().f_91066_));
            modBus.post(new EntityRenderersEvent.RegisterRenderers());
        }
    }

    private static void constructMods(URL modsToml, Dist dist, IEventBus modBus) {
        List<String> modIds = readModIds(modsToml);
        List<Class<?>> annotated = annotatedClasses(modsToml);
        for (String modId : modIds) {
            Class<?> modClass = annotated.stream()
                    .filter(type -> type.isAnnotationPresent(Mod.class))
                    .filter(type -> type.getAnnotation(Mod.class).value().equals(modId))
                    .findFirst()
                    .orElseThrow(() -> new IllegalStateException("No @Mod class for mod id " + modId));
            construct(modClass);
            for (Class<?> type : annotated) {
                registerSubscriber(type, modId, dist, modBus);
            }
        }
    }

    private static void construct(Class<?> modClass) {
        try {
            modClass.getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Failed to construct mod " + modClass.getName(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct mod " + modClass.getName(), e);
        }
    }

    private static void registerSubscriber(Class<?> type, String modId, Dist dist, IEventBus modBus) {
        Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
        if (subscriber == null || !(subscriber.modid().isEmpty() || subscriber.modid().equals(modId))) {
            return;
        }
        if (!List.of(subscriber.value()).contains(dist)) {
            return;
        }
        IEventBus bus = subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS;
        bus.register(type);
    }

    private static void fireRegistryEvents(IEventBus modBus) {
        // Only these seven registries get a RegisterEvent, one after another, whereas Forge posts
        // one for every registry.
        List<ResourceKey<? extends Registry<?>>> order = List.of(Registries.f_256747_, Registries.f_256913_,
                Registries.f_256929_, Registries.f_256939_, Registries.f_256922_, Registries.f_256798_,
                ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS);
        for (ResourceKey<? extends Registry<?>> registryKey : order) {
            modBus.post(new RegisterEvent(registryKey));
        }
    }

    private static void fireAttributeEvent(IEventBus modBus) {
        Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes = new HashMap<>();
        modBus.post(new EntityAttributeCreationEvent(attributes));
        attributes.forEach(DefaultAttributes::put);
    }

    private static void fireSpawnPlacementEvent(IEventBus modBus) {
        SpawnPlacementRegisterEvent event = new SpawnPlacementRegisterEvent();
        modBus.post(event);
        for (SpawnPlacementRegisterEvent.Placement<?> placement : event.getPlacements()) {
            applyPlacement(placement);
        }
    }

    private static <T extends Entity> void applyPlacement(SpawnPlacementRegisterEvent.Placement<T> placement) {
        SpawnPlacements.register(placement.type(), placement.placementType(), placement.heightmap(),
                placement.predicate());
    }

    /**
     * Each tab's contents event is posted once here at load, whereas Forge posts it whenever tab
     * contents are rebuilt.
     */
    private static void fireCreativeTabEvents(IEventBus modBus) {
        for (CreativeModeTab tab : CreativeModeTabs.tabs()) {
            ResourceLocation id = BuiltInRegistries.CREATIVE_MODE_TAB.m_7981_(tab);
            BuildCreativeModeTabContentsEvent event =
                    new BuildCreativeModeTabContentsEvent(ResourceKey.m_135785_(Registries.CREATIVE_MODE_TAB, id));
            modBus.post(event);
            tab.setDisplayItems(event.getEntries());
        }
    }

    // The modId of each [[mods]] table (the [[dependencies.*]] tables name other mods' ids too).
    private static List<String> readModIds(URL modsToml) {
        // Lines are matched by regex rather than parsed as TOML, so only a double-quoted modId at
        // the start of a line counts, and any table header ends the [[mods]] section.
        try (InputStream in = modsToml.openStream()) {
            List<String> ids = new ArrayList<>();
            String table = "";
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\R")) {
                String trimmed = line.trim();
                Matcher matcher = MOD_ID.matcher(trimmed);
                if (trimmed.startsWith("[")) {
                    table = trimmed;
                } else if (table.equals("[[mods]]") && matcher.find()) {
                    ids.add(matcher.group(1));
                }
            }
            return ids;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // Classes of the classpath root holding this mods.toml that carry @Mod or @Mod.EventBusSubscriber, by name.
    private static List<Class<?>> annotatedClasses(URL modsToml) {
        Map<String, byte[]> classFiles = "jar".equals(modsToml.getProtocol()) ? jarClasses(modsToml) : directoryClasses(modsToml);
        List<Class<?>> annotated = new ArrayList<>();
        for (Map.Entry<String, byte[]> entry : classFiles.entrySet()) {
            byte[] bytes = entry.getValue();
            if (contains(bytes, MOD_DESCRIPTOR) || contains(bytes, SUBSCRIBER_DESCRIPTOR)) {
                annotated.add(loadClass(entry.getKey()));
            }
        }
        annotated.sort((first, second) -> first.getName().compareTo(second.getName()));
        return annotated;
    }

    private static Map<String, byte[]> directoryClasses(URL modsToml) {
        try {
            Path root = Path.of(modsToml.toURI()).getParent().getParent();
            Map<String, byte[]> classes = new HashMap<>();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                    String name = className(root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), "/"));
                    if (isModClass(name)) {
                        classes.put(name, Files.readAllBytes(file));
                    }
                }
            }
            return classes;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, byte[]> jarClasses(URL modsToml) {
        try {
            JarURLConnection connection = (JarURLConnection) modsToml.openConnection();
            connection.setUseCaches(false);
            Map<String, byte[]> classes = new HashMap<>();
            try (JarFile jar = connection.getJarFile()) {
                for (JarEntry entry : Collections.list(jar.entries())) {
                    String name = entry.getName().endsWith(".class") ? className(entry.getName()) : null;
                    if (name != null && isModClass(name)) {
                        try (InputStream in = jar.getInputStream(entry)) {
                            classes.put(name, in.readAllBytes());
                        }
                    }
                }
            }
            return classes;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String className(String classFile) {
        return classFile.substring(0, classFile.length() - ".class".length()).replace('/', '.');
    }

    private static boolean isModClass(String name) {
        // Classes under these package prefixes and package-info or module-info files are never
        // scanned, so a mod class placed there is not found.
        return SKIPPED_PACKAGES.stream().noneMatch(name::startsWith) && !name.endsWith("-info");
    }

    private static Class<?> loadClass(String name) {
        try {
            return Class.forName(name, false, ModLoader.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<URL> resources(String path) {
        try {
            return Collections.list(ModLoader.class.getClassLoader().getResources(path));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static boolean contains(byte[] bytes, byte[] part) {
        outer:
        for (int start = 0; start <= bytes.length - part.length; start++) {
            for (int i = 0; i < part.length; i++) {
                if (bytes[start + i] != part[i]) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
