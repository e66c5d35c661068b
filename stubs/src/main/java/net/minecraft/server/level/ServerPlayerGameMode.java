// Stand-in for Minecraft's ServerPlayerGameMode: a player's right clicks and block breaking, Forge events first.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    // Right click with the item in a hand (not aimed at a block).
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(player, hand);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return event.getCancellationResult();
        }
        // Unlike Minecraft, spectators and items on cooldown are not turned away here.
        int count = stack.m_41613_();
        InteractionResultHolder<ItemStack> holder = stack.use(level, player, hand);
        ItemStack result = holder.getObject();
        if (result == stack && result.m_41613_() == count && result.getUseDuration() <= 0) {
            return holder.getResult();
        }
        if (holder.getResult() == InteractionResult.FAIL && result.getUseDuration() > 0 && !player.isUsingItem()) {
            return holder.getResult();
        }
        if (result != stack) {
            player.m_21008_(hand, result);
        }
        // Minecraft also restores the item's damage here in creative; this stub restores only the
        // count.
        if (player.m_150110_().f_35937_ && !result.m_41619_()) {
            result.m_41764_(count);
        }
        if (result.m_41619_()) {
            player.m_21008_(hand, ItemStack.f_41583_);
        }
        return holder.getResult();
    }

    // Right click on a block: the block's use unless sneaking with an item in hand, then the item's useOn.
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand,
            BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos();
        BlockState state = level.m_8055_(pos);
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return event.getCancellationResult();
        }
        boolean holdsItem = !player.m_21205_().m_41619_() || !player.m_21206_().m_41619_();
        // Minecraft also honours the event's useBlock and useItem settings and items that bypass
        // sneaking; this stub ignores them.
        boolean skipBlock = player.m_6144_() && holdsItem;
        if (!skipBlock) {
            InteractionResult result = state.m_60734_().m_6227_(state, level, pos, player, hand, hit);
            if (result.consumesAction()) {
                return result;
            }
        }
        if (stack.m_41619_()) {
            return InteractionResult.PASS;
        }
        UseOnContext context = new UseOnContext(player, hand, hit);
        if (player.m_150110_().f_35937_) {
            int count = stack.m_41613_();
            InteractionResult result = stack.useOn(context);
            stack.m_41764_(count);
            return result;
        }
        return stack.useOn(context);
    }

    // Break a block: Forge's BreakEvent first (cancelled: nothing happens), then the block is removed.
    public boolean destroyBlock(BlockPos pos) {
        Level level = player.m_9236_();
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) {
            return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player))) {
            return false;
        }
        // Outside creative, Minecraft also drops the block's items and wears the tool; this stub
        // only removes the block.
        return level.removeBlock(pos, false);
    }
}
