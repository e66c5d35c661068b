// Stand-in for Minecraft's Slot: one container slot shown in a menu at x, y.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final int slot;
    public final Container container;
    public int index;
    public final int x;
    public final int y;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public int getContainerSlot() {
        return slot;
    }

    public boolean m_5857_(ItemStack stack) {
        return true;
    }

    public boolean m_8010_(Player player) {
        return true;
    }

    public ItemStack m_7993_() {
        return container.m_8020_(slot);
    }

    public boolean m_6657_() {
        return !m_7993_().m_41619_();
    }

    public void m_5852_(ItemStack stack) {
        container.setItem(slot, stack);
        m_6654_();
    }

    public void m_6654_() {
        container.m_6596_();
    }

    public int getMaxStackSize() {
        return container.getMaxStackSize();
    }

    public int getMaxStackSize(ItemStack stack) {
        return Math.min(getMaxStackSize(), stack.getMaxStackSize());
    }

    public ItemStack remove(int amount) {
        return container.removeItem(slot, amount);
    }

    public void onTake(Player player, ItemStack stack) {
        m_6654_();
    }

    public boolean allowModification(Player player) {
        return m_8010_(player) && m_5857_(m_7993_());
    }

    // Puts up to amount of the stack in; returns what is left of it.
    public ItemStack safeInsert(ItemStack stack, int amount) {
        if (stack.m_41619_() || !m_5857_(stack)) {
            return stack;
        }
        ItemStack current = m_7993_();
        int moved = Math.min(Math.min(amount, stack.m_41613_()), getMaxStackSize(stack) - current.m_41613_());
        if (current.m_41619_()) {
            m_5852_(stack.split(moved));
        } else if (ItemStack.m_150942_(current, stack)) {
            stack.m_41774_(moved);
            current.m_41769_(moved);
            m_5852_(current);
        }
        return stack;
    }

    // Takes up to amount (at most limit) out; EMPTY when the player may not.
    public ItemStack tryRemove(int amount, int limit, Player player) {
        if (!m_8010_(player)) {
            return ItemStack.f_41583_;
        }
        if (!allowModification(player) && limit < m_7993_().m_41613_()) {
            return ItemStack.f_41583_;
        }
        ItemStack taken = remove(Math.min(amount, limit));
        if (!taken.m_41619_() && m_7993_().m_41619_()) {
            m_5852_(ItemStack.f_41583_);
        }
        return taken;
    }
}
