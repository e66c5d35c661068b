// Stand-in for Minecraft's ShieldItem: held in the off hand and raised (used) to block.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ShieldItem extends Item implements Equipable {
    public ShieldItem(Item.Properties properties) {
        // No dispenser behaviour is registered here, while Minecraft's ShieldItem constructor lets
        // dispensers equip shields.
        super(properties.m_41487_(1));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(player.m_21120_(hand));
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return 72000;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.BLOCK;
    }

    @Override
    public EquipmentSlot m_40402_() {
        return EquipmentSlot.OFFHAND;
    }
}
