// Stand-in for Minecraft's ContainerHelper: slot lists saved as an "Items" list with Slot bytes.
package net.minecraft.world;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public class ContainerHelper {
    private static final int COMPOUND_TYPE = 10;

    public static ItemStack removeItem(List<ItemStack> items, int slot, int amount) {
        if (slot < 0 || slot >= items.size() || items.get(slot).m_41619_() || amount <= 0) {
            return ItemStack.f_41583_;
        }
        return items.get(slot).split(amount);
    }

    public static ItemStack takeItem(List<ItemStack> items, int slot) {
        if (slot < 0 || slot >= items.size()) {
            return ItemStack.f_41583_;
        }
        return items.set(slot, ItemStack.f_41583_);
    }

    public static CompoundTag m_18976_(CompoundTag tag, NonNullList<ItemStack> items, boolean alwaysPutTag) {
        ListTag list = new ListTag();
        for (int slot = 0; slot < items.size(); slot++) {
            ItemStack stack = items.get(slot);
            if (!stack.m_41619_()) {
                CompoundTag entry = new CompoundTag();
                entry.putByte("Slot", (byte) slot);
                stack.save(entry);
                list.add(entry);
            }
        }
        if (!list.isEmpty() || alwaysPutTag) {
            tag.m_128365_("Items", list);
        }
        return tag;
    }

    public static void m_18980_(CompoundTag tag, NonNullList<ItemStack> items) {
        ListTag list = tag.m_128437_("Items", COMPOUND_TYPE);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            int slot = entry.getByte("Slot") & 255;
            if (slot < items.size()) {
                items.set(slot, ItemStack.of(entry));
            }
        }
    }
}
