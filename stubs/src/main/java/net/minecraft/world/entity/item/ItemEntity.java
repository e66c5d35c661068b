// Stand-in for Minecraft's ItemEntity: a dropped stack that falls, waits out its pickup delay and is picked up.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {
    private static final int LIFESPAN = 6000;

    private ItemStack stack = ItemStack.f_41583_;
    private int pickupDelay;
    private int age;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        m_6034_(x, y, z);
        m_146922_(level.f_46441_.m_188501_() * 360.0F);
        setItem(stack);
        m_20334_(level.f_46441_.m_188500_() * 0.2 - 0.1, 0.2, level.f_46441_.m_188500_() * 0.2 - 0.1);
    }

    public ItemStack m_32055_() {
        return stack;
    }

    public void setItem(ItemStack stack) {
        this.stack = stack;
    }

    public void m_32060_() {
        pickupDelay = 10;
    }

    public void setPickUpDelay(int ticks) {
        pickupDelay = ticks;
    }

    public boolean hasPickUpDelay() {
        return pickupDelay > 0;
    }

    @Override
    public void m_8119_() {
        if (stack.m_41619_()) {
            m_146870_();
            return;
        }
        super.m_8119_();
        // Minecraft never counts down a delay of 32767; here every positive delay counts down.
        if (pickupDelay > 0) {
            pickupDelay--;
        }
        if (!isNoGravity()) {
            m_20256_(m_20184_().m_82520_(0.0, -0.04, 0.0));
        }
        m_6478_(MoverType.SELF, m_20184_());
        // Minecraft takes ground friction from the block underfoot, so ice slides further, and
        // bounces falling motion on landing; this stub always uses 0.6 and never bounces.
        float friction = m_20096_() ? 0.6F * 0.98F : 0.98F;
        Vec3 motion = m_20184_();
        m_20334_(motion.f_82479_ * friction, motion.f_82480_ * 0.98, motion.f_82481_ * friction);
        if (!m_9236_().f_46443_ && ++age >= LIFESPAN) {
            m_146870_();
        }
    }

    /** A touching player picks the stack up once the pickup delay is over. */
    @Override
    public void playerTouch(Player player) {
        if (m_9236_().f_46443_ || pickupDelay > 0 || m_213877_()) {
            return;
        }
        int count = stack.m_41613_();
        if (player.m_150109_().m_36054_(stack) && stack.m_41619_()) {
            m_146870_();
            stack.m_41764_(count);
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        tag.m_128365_("Item", stack.save(new CompoundTag()));
        tag.m_128405_("PickupDelay", pickupDelay);
        tag.m_128405_("Age", age);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        stack = ItemStack.of(tag.m_128469_("Item"));
        pickupDelay = tag.m_128451_("PickupDelay");
        age = tag.m_128451_("Age");
    }
}
