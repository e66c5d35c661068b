// Stand-in for Minecraft's Heightmap: the height map kinds and which blocks each one counts.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    private static final Predicate<BlockState> NOT_AIR = state -> !state.m_60795_();
    private static final Predicate<BlockState> BLOCKS_MOTION = BlockState::blocksMotion;

    public enum Types {
        WORLD_SURFACE_WG(NOT_AIR),
        WORLD_SURFACE(NOT_AIR),
        OCEAN_FLOOR_WG(BLOCKS_MOTION),
        OCEAN_FLOOR(BLOCKS_MOTION),
        /**
         * Fluids are not counted here, unlike Minecraft, where a block holding fluid also stops
         * these two height maps.
         */
        MOTION_BLOCKING(BLOCKS_MOTION),
        MOTION_BLOCKING_NO_LEAVES(BLOCKS_MOTION.and(state -> !(state.m_60734_() instanceof LeavesBlock)));

        private final Predicate<BlockState> isOpaque;

        Types(Predicate<BlockState> isOpaque) {
            this.isOpaque = isOpaque;
        }

        public Predicate<BlockState> isOpaque() {
            return isOpaque;
        }
    }
}
