// Stand-in for Minecraft's SpawnPlacements: the spawn rule registered for each entity type.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;

public class SpawnPlacements {
    private static final Map<EntityType<?>, SpawnPredicate<?>> PREDICATES = new HashMap<>();

    /** Keeps the predicate; placement type and heightmap only matter to natural spawning, which the stand-in does not run. */
    public static <T extends Entity> void register(EntityType<T> type, Type placement, Heightmap.Types heightmap,
            SpawnPredicate<T> predicate) {
        // A second registration replaces the first; Minecraft throws instead.
        PREDICATES.put(type, predicate);
    }

    /** True when the type has no rule or its registered predicate allows the spawn. */
    @SuppressWarnings("unchecked")
    public static <T extends Entity> boolean checkSpawnRules(EntityType<T> type, ServerLevelAccessor level,
            MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        SpawnPredicate<T> predicate = (SpawnPredicate<T>) PREDICATES.get(type);
        return predicate == null || predicate.test(type, level, spawnType, pos, random);
    }

    public enum Type {
        ON_GROUND, IN_WATER, NO_RESTRICTIONS, IN_LAVA;
    }

    @FunctionalInterface public interface SpawnPredicate<T extends Entity> {
        boolean test(EntityType<T> type, ServerLevelAccessor level, MobSpawnType spawnType, BlockPos pos, RandomSource random);
    }
}
