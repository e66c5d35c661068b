// Stand-in for Forge's SpawnPlacementRegisterEvent: collects spawn placements; the loader applies them afterwards.
package net.minecraftforge.event.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.eventbus.api.Event;

public class SpawnPlacementRegisterEvent extends Event {
    private final Map<EntityType<?>, Placement<?>> placements = new LinkedHashMap<>();

    public enum Operation {
        REPLACE, OR, AND;
    }

    public record Placement<T extends Entity>(EntityType<T> type, SpawnPlacements.Type placementType,
            Heightmap.Types heightmap, SpawnPlacements.SpawnPredicate<T> predicate) {
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> void register(EntityType<T> type, SpawnPlacements.Type placementType,
            Heightmap.Types heightmap, SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        Placement<T> old = (Placement<T>) placements.get(type);
        SpawnPlacements.SpawnPredicate<T> combined = predicate;
        if (old != null && operation == Operation.OR) {
            combined = (entityType, level, spawnType, pos, random) ->
                    old.predicate().test(entityType, level, spawnType, pos, random)
                            || predicate.test(entityType, level, spawnType, pos, random);
        } else if (old != null && operation == Operation.AND) {
            combined = (entityType, level, spawnType, pos, random) ->
                    old.predicate().test(entityType, level, spawnType, pos, random)
                            && predicate.test(entityType, level, spawnType, pos, random);
        }
        SpawnPlacements.Type newPlacement = placementType != null || old == null ? placementType : old.placementType();
        Heightmap.Types newHeightmap = heightmap != null || old == null ? heightmap : old.heightmap();
        placements.put(type, new Placement<>(type, newPlacement, newHeightmap, combined));
    }

    public Collection<Placement<?>> getPlacements() {
        return placements.values();
    }
}
