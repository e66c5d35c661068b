/*
 * Builds the container menu for a ritual altar block entity: four altar slots over the altar's
 * item handler, then 27 main-inventory slots and 9 hotbar slots. The buffer constructor reads a
 * block position and casts the block entity found there. Shift-click movement relies on the altar
 * slots being the first four menu indices.
 */
package user.apocalypsenight.menu;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.SlotItemHandler;

import user.apocalypsenight.block.entity.RitualAltarBlockEntity;
import user.apocalypsenight.registry.ModBlocks;
import user.apocalypsenight.registry.ModMenus;

public class RitualAltarMenu extends AbstractContainerMenu {

    private final RitualAltarBlockEntity altar;
    private final ContainerLevelAccess access;

    public RitualAltarMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        // If the block entity at that position is not a RitualAltarBlockEntity, the cast throws
        // ClassCastException; if there is none, the next constructor fails when it calls
        // altar.m_58904_().
        this(id, inv, (RitualAltarBlockEntity) inv.f_35978_.m_9236_().m_7702_(buf.m_130135_()));
    }

    public RitualAltarMenu(int id, Inventory inv, RitualAltarBlockEntity altar) {
        super(ModMenus.RITUAL_ALTAR.get(), id);
        this.altar = altar;
        // Built from the altar's level and position so the validity check can test against the
        // altar block.
        this.access = ContainerLevelAccess.m_39289_(altar.m_58904_(), altar.m_58899_());

        // Altar slots (handler index 3 on top; 0,1,2 in the bottom row)
        this.m_38897_(new SlotItemHandler(altar.getItems(), RitualAltarBlockEntity.SLOT_SHADOW, 80, 17));

        // The bottom row is 18 pixels apart at x 62, 80 and 98, centred under the top slot at x
        // 80.
        this.m_38897_(new SlotItemHandler(altar.getItems(), RitualAltarBlockEntity.SLOT_LEFT, 62, 53));
        this.m_38897_(new SlotItemHandler(altar.getItems(), RitualAltarBlockEntity.SLOT_MID, 80, 53));
        this.m_38897_(new SlotItemHandler(altar.getItems(), RitualAltarBlockEntity.SLOT_RIGHT, 98, 53));

        // Player slots start at y 84; the hotbar sits 58 below, at 142.
        int startX = 8;
        int startY = 84;

        // Main inventory
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                this.m_38897_(new Slot(inv, col + row * 9 + 9, startX + col * 18, startY + row * 18));
            }
        }

        // Hotbar
        for (int col = 0; col < 9; col++) {
            this.m_38897_(new Slot(inv, col, startX + col * 18, startY + 58));
        }
    }

    @Override
    public boolean m_6875_(Player player) {
        // Checks the player against the altar's position, with ModBlocks.RITUAL_ALTAR as the
        // expected block.
        return m_38889_(access, player, ModBlocks.RITUAL_ALTAR.get());
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // ret keeps the m_41777_ result taken before the move, and a false from m_38903_ returns
        // f_41583_ instead.
        ItemStack ret = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);
        if (slot != null && slot.m_6657_()) {
            ItemStack stack = slot.m_7993_();
            ret = stack.m_41777_();

            // This value must match the four altar slots added first in the constructor, or
            // shift-clicks will cross the wrong range.
            final int altarSlots = 4; // the four altar slots come first
            // Altar slots move into [4, size) with the flag true; player slots move into [0, 4)
            // with the flag false.
            if (index < altarSlots) {
                // altar -> player inventory
                if (!this.m_38903_(stack, altarSlots, this.f_38839_.size(), true)) {
                    return ItemStack.f_41583_;
                }
            } else {
                // player inventory -> altar slots
                if (!this.m_38903_(stack, 0, altarSlots, false)) {
                    return ItemStack.f_41583_;
                }
            }

            // After the move, a stack left empty clears the slot, and otherwise m_6654_ is called
            // on it.
            if (stack.m_41619_()) {
                slot.m_5852_(ItemStack.f_41583_);
            } else {
                slot.m_6654_();
            }
        }
        return ret;
    }
}
