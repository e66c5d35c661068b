// Stand-in for Minecraft's BlockGetter: block states, block entities and block ray casts.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import org.jetbrains.annotations.Nullable;

public interface BlockGetter extends LevelHeightAccessor {
    BlockHitResult m_45547_(ClipContext context);

    @Nullable
    BlockEntity m_7702_(BlockPos pos);

    BlockState m_8055_(BlockPos pos);
}
