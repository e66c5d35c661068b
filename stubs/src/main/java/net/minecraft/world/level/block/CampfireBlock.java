// Stand-in for Minecraft's CampfireBlock: a campfire whose LIT property starts true; it cooks nothing itself.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import org.jetbrains.annotations.Nullable;

public class CampfireBlock extends BaseEntityBlock {
    public static final BooleanProperty f_51227_ = BooleanProperty.create("lit");

    public CampfireBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(f_51227_, true));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Only lit is defined here; Minecraft's campfire also has facing, signal_fire and
        // waterlogged.
        builder.add(f_51227_);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Campfire cooking is not part of the stand-in, so there is no campfire block entity.
        return null;
    }
}
