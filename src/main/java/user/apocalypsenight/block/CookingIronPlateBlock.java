/*
 * Defines a cooking plate block whose state lives in a CookingIronPlateBlockEntity created for
 * each placed block. Interacting with an empty hand returns the plate's most recently placed item
 * to the player. Interacting with an item in hand places one copy of it and shrinks the held
 * stack. When the block is replaced by a different block, the entity spills its contents. A ticker
 * forwarding to tickServer is supplied only when level.f_46443_ is false.
 */
package user.apocalypsenight.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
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

import org.jetbrains.annotations.Nullable;

import user.apocalypsenight.block.entity.CookingIronPlateBlockEntity;
import user.apocalypsenight.registry.ModBlockEntities;

public class CookingIronPlateBlock extends BaseEntityBlock {
    public CookingIronPlateBlock(BlockBehaviour.Properties props) { super(props); }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new CookingIronPlateBlockEntity(pos, state);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Contents spill only when the new state belongs to another block, so a state change that
        // keeps this block keeps the items.
        if (!state.m_60713_(newState.m_60734_())) {
            var be = level.m_7702_(pos);
            if (be instanceof CookingIronPlateBlockEntity plate) {
                plate.dropAllContents();
            }
        }
        // The super call comes after the drop, so the block entity is still reachable when
        // dropAllContents runs.
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker when level.f_46443_ is set; otherwise the lambda is tied to the registered
        // COOKING_IRON_PLATE type and hands each tick to tickServer.
        return level.f_46443_ ? null
                : m_152132_(type, ModBlockEntities.COOKING_IRON_PLATE.get(),
                (lvl, pos, st, be) -> CookingIronPlateBlockEntity.tickServer(lvl, pos, st, be));
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        var be = level.m_7702_(pos);
        // Returns PASS when the position holds no plate entity, and changes nothing.
        if (!(be instanceof CookingIronPlateBlockEntity plate)) return InteractionResult.PASS;

        // Порожня рука
        ItemStack inHand = player.m_21120_(hand);
        if (inHand.m_41619_()) {
            // Returns SUCCESS here without touching the plate; removing items happens only when
            // f_46443_ is false.
            if (level.f_46443_) return InteractionResult.SUCCESS;

            // Звичайний ПКМ порожньою — видати останній (верхній) предмет
            if (!player.m_6144_()) {
                // Reached only when player.m_6144_() is false; otherwise control falls through to
                // PASS.
                ItemStack out = plate.popOneForPlayer();
                if (!out.m_41619_()) {
                    // When m_36356_ returns false the stack goes to m_36176_ instead, a path open
                    // only to a ServerPlayer.
                    if (!player.m_36356_(out)) {
                        if (player instanceof ServerPlayer sp) {
                            sp.m_36176_(out, false);
                        }
                    }
                    // Returns CONSUME whether the item went into the inventory or through
                    // m_36176_.
                    return InteractionResult.CONSUME;
                }
            }
            // Returns PASS when the plate was empty or player.m_6144_() was true.
            return InteractionResult.PASS;
        }


        // У руці предмет — покласти на тарілку (по одному)
        if (level.f_46443_) return InteractionResult.SUCCESS;
        // Refuses input while no lit campfire is below or all four slots are full.
        if (!plate.canAcceptInput()) return InteractionResult.PASS;

        // A copy trimmed to count 1 is offered, and the held stack shrinks only after tryAddOne
        // succeeds, so a refused add costs nothing; holding 5 items leaves 4 in hand.
        var move = inHand.m_41777_();
        move.m_41764_(1);
        if (plate.tryAddOne(move)) {
            inHand.m_41774_(1);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }
}
