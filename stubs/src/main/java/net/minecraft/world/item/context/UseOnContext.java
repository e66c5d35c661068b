// Stand-in for Minecraft's UseOnContext: who used which stack on which block face.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import org.jetbrains.annotations.Nullable;

public class UseOnContext {
    private final Player player;
    private final BlockHitResult hitResult;
    private final Level level;
    private final ItemStack itemStack;

    /**
     * The hand argument is dropped here, while Minecraft's UseOnContext keeps it and returns it
     * from getHand.
     */
    public UseOnContext(Player player, InteractionHand hand, BlockHitResult hitResult) {
        this.player = player;
        this.hitResult = hitResult;
        this.level = player.m_9236_();
        this.itemStack = player.m_21120_(hand);
    }

    public BlockPos m_8083_() {
        return hitResult.getBlockPos();
    }

    public Direction m_43719_() {
        return hitResult.m_82434_();
    }

    public ItemStack m_43722_() {
        return itemStack;
    }

    @Nullable
    public Player m_43723_() {
        return player;
    }

    public Level m_43725_() {
        return level;
    }
}
