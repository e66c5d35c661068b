// Stand-in for Minecraft's Inventory: a player's 36 item slots, 4 armor slots, off hand and selected hotbar slot.
package net.minecraft.world.entity.player;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.Nameable;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container, Nameable {
    public static final int SLOT_OFFHAND = 40;
    private static final int HOTBAR_SIZE = 9;

    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35975_ = NonNullList.m_122780_(4, ItemStack.f_41583_);
    public final NonNullList<ItemStack> offhand = NonNullList.m_122780_(1, ItemStack.f_41583_);
    private final List<NonNullList<ItemStack>> compartments = List.of(f_35974_, f_35975_, offhand);
    public final Player f_35978_;
    public int selected;

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    public ItemStack getSelected() {
        // Minecraft also gives EMPTY when selected is below 0.
        return selected < HOTBAR_SIZE ? f_35974_.get(selected) : ItemStack.f_41583_;
    }

    public static int getSelectionSize() {
        return HOTBAR_SIZE;
    }

    /** Adds as much of the stack as fits (the stack shrinks by what went in); true if anything went in. */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        // Minecraft compares with the count before the last pass, not the first. So a partial add
        // returns false there, or, with f_35937_ set, clears the rest and returns true. Minecraft
        // also puts a damaged stack whole into a free slot.
        int before = stack.m_41613_();
        int remaining;
        do {
            remaining = stack.m_41613_();
            stack.m_41764_(addResource(stack));
        } while (!stack.m_41619_() && stack.m_41613_() < remaining);
        if (stack.m_41613_() == before && f_35978_.m_150110_().f_35937_) {
            stack.m_41764_(0);
            return true;
        }
        return stack.m_41613_() < before;
    }

    private int addResource(ItemStack stack) {
        int slot = getSlotWithRemainingSpace(stack);
        if (slot == -1) {
            slot = getFreeSlot();
        }
        if (slot == -1) {
            return stack.m_41613_();
        }
        ItemStack existing = m_8020_(slot);
        if (existing.m_41619_()) {
            existing = stack.m_255036_(0);
            setItem(slot, existing);
        }
        int moved = Math.min(stack.m_41613_(), Math.min(existing.getMaxStackSize(), getMaxStackSize()) - existing.m_41613_());
        existing.m_41769_(moved);
        return stack.m_41613_() - moved;
    }

    private boolean hasRemainingSpaceForItem(ItemStack existing, ItemStack stack) {
        return !existing.m_41619_() && ItemStack.m_150942_(existing, stack) && existing.isStackable()
                && existing.m_41613_() < existing.getMaxStackSize() && existing.m_41613_() < getMaxStackSize();
    }

    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(m_8020_(selected), stack)) {
            return selected;
        }
        if (hasRemainingSpaceForItem(m_8020_(SLOT_OFFHAND), stack)) {
            return SLOT_OFFHAND;
        }
        for (int i = 0; i < f_35974_.size(); i++) {
            if (hasRemainingSpaceForItem(f_35974_.get(i), stack)) {
                return i;
            }
        }
        return -1;
    }

    public int getFreeSlot() {
        for (int i = 0; i < f_35974_.size(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                return i;
            }
        }
        return -1;
    }

    public void dropAll() {
        for (NonNullList<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) {
                ItemStack stack = list.get(i);
                if (!stack.m_41619_()) {
                    // Minecraft scatters these in random directions around the player, rather than
                    // throwing them forward as this two-argument drop does.
                    f_35978_.m_36176_(stack, true);
                    list.set(i, ItemStack.f_41583_);
                }
            }
        }
    }

    public void replaceWith(Inventory other) {
        for (int i = 0; i < m_6643_(); i++) {
            setItem(i, other.m_8020_(i));
        }
        selected = other.selected;
    }

    @Override
    public int m_6643_() {
        return f_35974_.size() + f_35975_.size() + offhand.size();
    }

    @Override
    public boolean isEmpty() {
        return compartments.stream().allMatch(list -> list.stream().allMatch(ItemStack::m_41619_));
    }

    @Override
    public ItemStack m_8020_(int slot) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot < list.size()) {
                return list.get(slot);
            }
            slot -= list.size();
        }
        return ItemStack.f_41583_;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot < list.size()) {
                list.set(slot, stack);
                return;
            }
            slot -= list.size();
        }
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = m_8020_(slot);
        return stack.m_41619_() ? ItemStack.f_41583_ : stack.split(amount);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = m_8020_(slot);
        setItem(slot, ItemStack.f_41583_);
        return stack;
    }

    /**
     * Minecraft counts changes here; this stub keeps no count.
     */
    @Override
    public void m_6596_() {
    }

    @Override
    public boolean stillValid(Player player) {
        return !f_35978_.m_213877_() && player.m_20280_(f_35978_) <= 64.0;
    }

    @Override
    public void clearContent() {
        for (NonNullList<ItemStack> list : compartments) {
            list.clear();
        }
    }

    @Override
    public Component m_7755_() {
        return Component.m_237115_("container.inventory");
    }
}
