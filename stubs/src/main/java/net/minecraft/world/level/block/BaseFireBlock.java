// Stand-in for Minecraft's BaseFireBlock: the fire block and the state to place for a position.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BaseFireBlock extends Block {
    protected BaseFireBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    public static BlockState m_49245_(BlockGetter level, BlockPos pos) {
        // No soul soil exists in the flat world, so every fire is plain fire.
        return Blocks.FIRE.m_49966_();
    }
}
