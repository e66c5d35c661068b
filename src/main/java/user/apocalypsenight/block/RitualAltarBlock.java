/*
 * Defines the altar block, whose slots and recipe logic belong to RitualAltarBlockEntity. The
 * block creates that entity, renders as a model, and scatters the entity's item-handler contents
 * when a different block replaces it. On use it opens the entity's menu for a server player. Only
 * a server-side level gets a ticker, which forwards to RitualAltarBlockEntity.tickServer. The
 * client half of a use returns at once, so the screen always opens through the server's
 * NetworkHooks call.
 */
package user.apocalypsenight.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

import user.apocalypsenight.block.entity.RitualAltarBlockEntity;
import user.apocalypsenight.registry.ModBlockEntities;

/**
 * The ritual altar: its four slots live in RitualAltarBlockEntity, whose recipes run in the server
 * ticker.
 */
public class RitualAltarBlock extends BaseEntityBlock {
    public RitualAltarBlock(BlockBehaviour.Properties props) { super(props); }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Each placed altar gets its own entity, which holds the four slots; the block state
        // carries none of them.
        return new RitualAltarBlockEntity(pos, state);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Contents drop only when the block really changes, while the block entity is still there.
        if (!state.m_60713_(newState.m_60734_()) && level.m_7702_(pos) instanceof RitualAltarBlockEntity altar) {
            // Copies each slot into a list of the same size, prefilled with ItemStack.f_41583_, so
            // that m_19010_ can drop them at pos; with four slots the list has four entries.
            ItemStackHandler items = altar.getItems();
            NonNullList<ItemStack> contents = NonNullList.m_122780_(items.getSlots(), ItemStack.f_41583_);
            for (int i = 0; i < items.getSlots(); i++) {
                contents.set(i, items.getStackInSlot(i));
            }
            Containers.m_19010_(level, pos, contents);
        }
        // Runs on every replacement, whether or not anything was dropped.
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    /**
     * The lambda only forwards its four arguments to the static tickServer; m_152132_ gets both
     * the requested type and the registered altar type.
     */
    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Recipes are checked only on the server.
        return level.f_46443_ ? null
                : m_152132_(type, ModBlockEntities.RITUAL_ALTAR.get(),
                (lvl, pos, st, be) -> RitualAltarBlockEntity.tickServer(lvl, pos, st, be));
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_) return InteractionResult.SUCCESS;
        // The block position goes along as extra data for the client-side RitualAltarMenu.
        if (player instanceof ServerPlayer sp && level.m_7702_(pos) instanceof RitualAltarBlockEntity altar) {
            NetworkHooks.openScreen(sp, altar, pos);
            return InteractionResult.CONSUME;
        }
        // Reached when the player isn't a ServerPlayer or the entity at pos isn't an altar.
        return InteractionResult.PASS;
    }
}
