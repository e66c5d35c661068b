// Stand-in for Minecraft's Containers: drops a block's contents as item entities.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Containers {
    public static void m_19010_(Level level, BlockPos pos, NonNullList<ItemStack> items) {
        for (ItemStack stack : items) {
            dropItemStack(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, stack);
        }
    }

    public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
        if (stack.m_41619_()) {
            return;
        }
        // The whole stack drops as one entity at the exact point, where the game splits it into
        // small random-sized stacks with random offsets and motion.
        ItemEntity entity = new ItemEntity(level, x, y, z, stack.m_41777_());
        entity.m_32060_();
        level.m_7967_(entity);
        stack.m_41764_(0);
    }
}
