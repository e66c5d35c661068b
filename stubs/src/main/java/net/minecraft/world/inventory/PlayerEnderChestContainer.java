// Stand-in for Minecraft's PlayerEnderChestContainer: a player's 27 ender chest slots, saved as a Slot-byte list.
package net.minecraft.world.inventory;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class PlayerEnderChestContainer extends SimpleContainer {
    public PlayerEnderChestContainer() {
        super(27);
    }

    public void fromTag(ListTag list) {
        clearContent();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            int slot = entry.getByte("Slot") & 255;
            if (slot < m_6643_()) {
                setItem(slot, ItemStack.of(entry));
            }
        }
    }

    public ListTag createTag() {
        ListTag list = new ListTag();
        for (int slot = 0; slot < m_6643_(); slot++) {
            ItemStack stack = m_8020_(slot);
            if (!stack.m_41619_()) {
                CompoundTag entry = new CompoundTag();
                entry.putByte("Slot", (byte) slot);
                stack.save(entry);
                list.add(entry);
            }
        }
        return list;
    }
}
