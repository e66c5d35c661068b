// Stand-in for Minecraft's BlockItem: places its block where it is used, posting Forge's EntityPlaceEvent.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;

public class BlockItem extends Item {
    private static final int UPDATE_ALL_IMMEDIATE = 11;
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public Block getBlock() {
        return block;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        BlockPos clicked = context.m_8083_();
        // Only an air block counts as free here, so the block goes beside the clicked face
        // otherwise; Minecraft's BlockItem also replaces a replaceable block, such as grass or
        // water, in place.
        BlockPos pos = level.m_8055_(clicked).m_60795_() ? clicked : clicked.m_121945_(context.m_43719_());
        BlockState previous = level.m_8055_(pos);
        if (!previous.m_60795_()) {
            return InteractionResult.FAIL;
        }
        // Always the block's default state, with no place sound; Minecraft's BlockItem asks the
        // block for its placement state from the context (facing and the like) and plays the place
        // sound.
        BlockState placed = block.m_49966_();
        if (!level.m_7731_(pos, placed, UPDATE_ALL_IMMEDIATE)) {
            return InteractionResult.FAIL;
        }
        Player player = context.m_43723_();
        BlockState against = level.m_8055_(clicked);
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(player, level, pos, placed, against))) {
            level.m_7731_(pos, previous, UPDATE_ALL_IMMEDIATE);
            return InteractionResult.FAIL;
        }
        if (player == null || !player.m_150110_().f_35937_) {
            context.m_43722_().m_41774_(1);
        }
        return InteractionResult.sidedSuccess(level.f_46443_);
    }

    @Override
    public String getDescriptionId() {
        return makeDescriptionId("block", BuiltInRegistries.BLOCK.m_7981_(block));
    }
}
