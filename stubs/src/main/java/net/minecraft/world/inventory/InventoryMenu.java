// Stand-in for Minecraft's InventoryMenu: the player's own menu (armor, main grid, hotbar, off hand; no crafting grid).
package net.minecraft.world.inventory;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    /**
     * These slot numbers differ from Minecraft's, where the crafting result and grid take slots 0
     * to 4, so armor starts at 5, the main grid at 9, the hotbar at 36 and the off hand at 45.
     */
    public static final int ARMOR_SLOT_START = 0;
    public static final int INV_SLOT_START = 4;
    public static final int USE_ROW_SLOT_START = 31;
    public static final int SHIELD_SLOT = 40;
    private static final EquipmentSlot[] ARMOR_SLOTS = {
        EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    public final boolean active;

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        this.active = active;
        for (int i = 0; i < 4; i++) {
            m_38897_(new ArmorSlot(inventory, 39 - i, 8, 8 + i * 18, ARMOR_SLOTS[i]));
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                m_38897_(new Slot(inventory, col + (row + 1) * 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            m_38897_(new Slot(inventory, col, 8 + col * 18, 142));
        }
        m_38897_(new Slot(inventory, 40, 77, 62));
    }

    @Override
    public boolean m_6875_(Player player) {
        return true;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = slot.m_7993_();
        ItemStack original = stack.m_41777_();
        int armorIndex = armorSlotFor(stack);
        boolean moved;
        // Unlike Minecraft, shift-clicking an off-hand item such as a shield never routes it into
        // the empty off-hand slot here.
        if (index < INV_SLOT_START || index == SHIELD_SLOT) {
            moved = m_38903_(stack, INV_SLOT_START, SHIELD_SLOT, false);
        } else if (armorIndex >= 0 && !f_38839_.get(armorIndex).m_6657_()) {
            moved = m_38903_(stack, armorIndex, armorIndex + 1, false);
        } else if (index < USE_ROW_SLOT_START) {
            moved = m_38903_(stack, USE_ROW_SLOT_START, SHIELD_SLOT, false);
        } else {
            moved = m_38903_(stack, INV_SLOT_START, USE_ROW_SLOT_START, false);
        }
        if (!moved) {
            return ItemStack.f_41583_;
        }
        if (stack.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        return stack.m_41613_() == original.m_41613_() ? ItemStack.f_41583_ : original;
    }

    private static int armorSlotFor(ItemStack stack) {
        if (stack.m_41720_() instanceof Equipable equipable) {
            for (int i = 0; i < ARMOR_SLOTS.length; i++) {
                if (ARMOR_SLOTS[i] == equipable.m_40402_()) {
                    return ARMOR_SLOT_START + i;
                }
            }
        }
        return -1;
    }

    private static class ArmorSlot extends Slot {
        private final EquipmentSlot equipmentSlot;

        ArmorSlot(Inventory inventory, int slot, int x, int y, EquipmentSlot equipmentSlot) {
            super(inventory, slot, x, y);
            this.equipmentSlot = equipmentSlot;
        }

        @Override
        public int getMaxStackSize() {
            return 1;
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            return stack.m_41720_() instanceof Equipable equipable && equipable.m_40402_() == equipmentSlot;
        }
    }
}
