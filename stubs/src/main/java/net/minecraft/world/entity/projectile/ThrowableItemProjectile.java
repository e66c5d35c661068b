// Stand-in for Minecraft's ThrowableItemProjectile: a throwable shown as an item (its default item unless set).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class ThrowableItemProjectile extends ThrowableProjectile implements ItemSupplier {
    private ItemStack item = ItemStack.f_41583_;

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) {
        super(type, level);
    }

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, LivingEntity shooter, Level level) {
        super(type, shooter, level);
    }

    protected abstract Item m_7881_();

    public void setItem(ItemStack stack) {
        // Minecraft keeps this stack in synced entity data and saves it, but this stub only sets a
        // field.
        item = stack.m_255036_(1);
    }

    public ItemStack m_7846_() {
        return item.m_41619_() ? new ItemStack(m_7881_()) : item;
    }
}
