package user.apocalypsenight.world;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import user.apocalypsenight.ApocalypseNightMod;
import user.apocalypsenight.entity.LlamnightEntity;
import user.apocalypsenight.entity.RabbnightEntity;
import user.apocalypsenight.entity.RavanightEntity;
import user.apocalypsenight.registry.ModEntities;

/**
 * Registers spawn-placement rules for our custom mobs.
 *
 * Each mob is registered as an ON_GROUND spawn, using the
 * MOTION_BLOCKING_NO_LEAVES heightmap to find the surface, and paired with the
 * spawn check defined on its entity class.
 */
public class ModSpawnPlacements {

    /**
     * Handles SpawnPlacementRegisterEvent for the mod's entities.
     *
     * Each placement is added with Operation.OR. If an entity type is not
     * present in its registry yet, a warning is logged and it is skipped.
     */
    @SubscribeEvent
    public static void onRegisterSpawnPlacements(SpawnPlacementRegisterEvent event) {

        // ---- Rabbnight: ground spawn, motion-blocking surface ----
        if (ModEntities.RABBNIGHT.isPresent()) {
            // Operation.OR combines this check with any predicate already registered for the type,
            // so a spawn proceeds if either check passes; it does not replace a rule set
            // elsewhere.
            event.register(
                ModEntities.RABBNIGHT.get(),
                SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                RabbnightEntity::checkRabbnightSpawn,
                SpawnPlacementRegisterEvent.Operation.OR
            );
        } else {
            // Only a warning is logged, so the mob gets no placement rule and loading continues;
            // spawning then falls back to whatever default the game applies to this type.
            ApocalypseNightMod.LOGGER.warn("[SpawnPlacements] RABBNIGHT not present yet");
        }

        // ---- Llamnight: ground spawn ----
        if (ModEntities.LLAMNIGHT.isPresent()) {
            // ON_GROUND with MOTION_BLOCKING_NO_LEAVES picks the top solid block ignoring leaves,
            // so forest spawns land on the ground under the canopy rather than on top of the
            // trees.
            event.register(
                ModEntities.LLAMNIGHT.get(),
                SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                LlamnightEntity::checkLlamnightSpawn,
                SpawnPlacementRegisterEvent.Operation.OR
            );
        } else {
            ApocalypseNightMod.LOGGER.warn("[SpawnPlacements] LLAMNIGHT not present yet");
        }

        // ---- Ravanight: ground spawn ----
        if (ModEntities.RAVANIGHT.isPresent()) {
            // Each mob's spawn check lives on its entity class, so changing spawn conditions means
            // editing that static method, not this registration.
            event.register(
                ModEntities.RAVANIGHT.get(),
                SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                RavanightEntity::checkRavanightSpawn,
                SpawnPlacementRegisterEvent.Operation.OR
            );
        } else {
            ApocalypseNightMod.LOGGER.warn("[SpawnPlacements] RAVANIGHT not present yet");
        }
    }
}
