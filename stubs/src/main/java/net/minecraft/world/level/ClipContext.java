// Stand-in for Minecraft's ClipContext: the ray and the shape rule of a block ray cast.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.jetbrains.annotations.Nullable;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final ClipContext.Block block;

    public ClipContext(Vec3 from, Vec3 to, ClipContext.Block block, ClipContext.Fluid fluid, @Nullable Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    public VoxelShape getBlockShape(BlockState state, BlockGetter level, BlockPos pos) {
        if (block == ClipContext.Block.COLLIDER || block == ClipContext.Block.FALLDAMAGE_RESETTING) {
            return state.m_60812_(level, pos);
        }
        // OUTLINE and VISUAL give a full cube for any non-air block, not Minecraft's outline or
        // visual shape.
        return state.m_60795_() ? Shapes.empty() : Shapes.block();
    }

    public enum Block {
        COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING;
    }

    public enum Fluid {
        NONE, SOURCE_ONLY, ANY, WATER;
    }
}
