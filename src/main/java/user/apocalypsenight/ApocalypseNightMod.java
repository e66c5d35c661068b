/*
 * Serves as the mod's entry point: the constructor takes the mod event bus and passes it to each
 * content registry. It then attaches the mod-bus listeners for config loading, entity attributes,
 * spawn placements and creative tabs. Client-side registrations are added only on the client
 * distribution, and networking is started last. A static helper exposes the running server, which
 * may be absent.
 */
package user.apocalypsenight;

import com.mojang.logging.LogUtils;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

import user.apocalypsenight.client.ClientModBusRegistrations;
import user.apocalypsenight.event.ModEntityAttributes;
import user.apocalypsenight.network.ModNetworking;
import user.apocalypsenight.registry.ModBlockEntities;
import user.apocalypsenight.registry.ModBlockItems;
import user.apocalypsenight.registry.ModBlocks;
import user.apocalypsenight.registry.ModEffects;
import user.apocalypsenight.registry.ModEntities;
import user.apocalypsenight.registry.ModItems;
import user.apocalypsenight.registry.ModLootModifiers;
import user.apocalypsenight.registry.ModMenus;
import user.apocalypsenight.world.ModSpawnPlacements;

@Mod(ApocalypseNightMod.MODID)
public class ApocalypseNightMod {

    // =========================
    // Константи / Логер
    // =========================
    public static final String MODID = "apocalypse_night";
    public static final Logger LOGGER = LogUtils.getLogger();

    // =========================
    // Конструктор
    // =========================
    public ApocalypseNightMod() {
        // One mod event bus instance is shared by every register call and listener below, so each
        // of them hooks into the same loading sequence.
        final IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // ---- Реєстри контенту ----
        ModEntities.register(modBus);
        // The registries are passed the bus in this fixed order; items are registered before block
        // items and menus before block entities.
        ModBlocks.register(modBus);
        ModItems.register(modBus);
        ModBlockItems.register(modBus);
        ModMenus.register(modBus);
        ModBlockEntities.register(modBus);
        ModLootModifiers.register(modBus);
        ModEffects.register(modBus);

        // ---- MOD BUS слухачі ----
        modBus.addListener(Config::onLoad);
        modBus.addListener(ModEntityAttributes::onEntityAttributeCreation);
        modBus.addListener(ModSpawnPlacements::onRegisterSpawnPlacements);
        modBus.addListener(ModItems::addToCreativeTabs);

        // ---- Клієнтська частина ----
        if (FMLEnvironment.dist.isClient()) {
            // Runs only on the client distribution, so a dedicated server never executes the
            // client registration code.
            ClientModBusRegistrations.register(modBus);
        }

        // ---- Networking ----
        ModNetworking.init();

        LOGGER.info("[ApocalypseNightMod] loaded");
    }

    // =========================
    // Безпечний доступ до сервера
    // =========================
    public static @Nullable MinecraftServer getServerSafe() {
        // Returns null whenever no server is currently running, so each caller has to check the
        // result before using it.
        return ServerLifecycleHooks.getCurrentServer();
    }
}
