// Stand-in for Minecraft's AbstractContainerMenu: slots, the carried stack, clicks and shift-click moves.
package net.minecraft.world.inventory;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    public final NonNullList<Slot> f_38839_ = NonNullList.m_122779_();
    private final NonNullList<ItemStack> lastSlots = NonNullList.m_122779_();
    @Nullable private final MenuType<?> menuType;
    public final int containerId;
    private ItemStack carried = ItemStack.f_41583_;
    @Nullable private AbstractContainerMenu remoteMenu;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) {
            throw new UnsupportedOperationException("Unable to construct this menu by type");
        }
        return menuType;
    }

    protected Slot m_38897_(Slot slot) {
        slot.index = f_38839_.size();
        f_38839_.add(slot);
        lastSlots.add(ItemStack.f_41583_);
        return slot;
    }

    public Slot getSlot(int index) {
        return f_38839_.get(index);
    }

    public abstract ItemStack m_7648_(Player player, int index);

    public abstract boolean m_6875_(Player player);

    protected static boolean m_38889_(ContainerLevelAccess access, Player player, Block block) {
        return access.evaluate((Level level, BlockPos pos) -> level.m_8055_(pos).m_60713_(block)
                && player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= 64.0, true);
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        this.carried = stack;
    }

    // The client copy of this menu on a client host (set by NetworkHooks); changed slots are copied to it.
    public void setRemoteMenu(@Nullable AbstractContainerMenu remoteMenu) {
        this.remoteMenu = remoteMenu;
        for (int i = 0; i < lastSlots.size(); i++) {
            lastSlots.set(i, ItemStack.f_41583_);
        }
    }

    /**
     * Changed slots reach only the remote menu here, whereas Minecraft's broadcastChanges sends
     * them, and the carried stack, through the menu's synchronizer.
     */
    public void m_38946_() {
        for (int i = 0; i < f_38839_.size(); i++) {
            ItemStack current = f_38839_.get(i).m_7993_();
            if (!ItemStack.matches(lastSlots.get(i), current)) {
                lastSlots.set(i, current.m_41777_());
                syncRemoteSlot(i, current);
            }
        }
    }

    // Copies a slot into the client menu unless it already shows the same stack (a client menu may share the handler).
    private void syncRemoteSlot(int index, ItemStack current) {
        if (remoteMenu == null || index >= remoteMenu.f_38839_.size()) {
            return;
        }
        Slot remoteSlot = remoteMenu.f_38839_.get(index);
        if (!ItemStack.matches(remoteSlot.m_7993_(), current)) {
            remoteSlot.m_5852_(current.m_41777_());
        }
    }

    public void removed(Player player) {
        if (!carried.m_41619_()) {
            if (!player.m_36356_(carried)) {
                player.m_36176_(carried, false);
            }
            carried = ItemStack.f_41583_;
        }
    }

    /**
     * Only left or right PICKUP and QUICK_MOVE clicks act in this stub, whereas Minecraft's menu
     * also handles SWAP, CLONE, THROW, QUICK_CRAFT and PICKUP_ALL, which are ignored here.
     */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (button != 0 && button != 1) {
            return;
        }
        boolean primary = button == 0;
        if (clickType == ClickType.PICKUP && slotId == SLOT_CLICKED_OUTSIDE) {
            dropCarried(player, primary);
        } else if (clickType == ClickType.QUICK_MOVE && slotId >= 0) {
            quickMove(player, slotId);
        } else if (clickType == ClickType.PICKUP && slotId >= 0) {
            pickup(f_38839_.get(slotId), primary, player);
        }
    }

    private void dropCarried(Player player, boolean primary) {
        if (carried.m_41619_()) {
            return;
        }
        if (primary) {
            player.m_36176_(carried, true);
            carried = ItemStack.f_41583_;
        } else {
            player.m_36176_(carried.split(1), true);
        }
    }

    private void quickMove(Player player, int slotId) {
        Slot slot = f_38839_.get(slotId);
        if (!slot.m_8010_(player)) {
            return;
        }
        ItemStack moved = m_7648_(player, slotId);
        while (!moved.m_41619_() && ItemStack.isSameItem(slot.m_7993_(), moved)) {
            moved = m_7648_(player, slotId);
        }
    }

    /**
     * Unlike Minecraft, this pickup skips the item click overrides that bundles use and goes
     * straight to the slot exchange.
     */
    private void pickup(Slot slot, boolean primary, Player player) {
        ItemStack inSlot = slot.m_7993_();
        if (inSlot.m_41619_()) {
            if (!carried.m_41619_()) {
                carried = slot.safeInsert(carried, primary ? carried.m_41613_() : 1);
            }
        } else if (slot.m_8010_(player)) {
            if (carried.m_41619_()) {
                int amount = primary ? inSlot.m_41613_() : (inSlot.m_41613_() + 1) / 2;
                ItemStack taken = slot.tryRemove(amount, Integer.MAX_VALUE, player);
                if (!taken.m_41619_()) {
                    carried = taken;
                    slot.onTake(player, taken);
                }
            } else if (slot.m_5857_(carried)) {
                if (ItemStack.m_150942_(inSlot, carried)) {
                    carried = slot.safeInsert(carried, primary ? carried.m_41613_() : 1);
                } else if (carried.m_41613_() <= slot.getMaxStackSize(carried)) {
                    ItemStack previous = inSlot;
                    slot.m_5852_(carried);
                    carried = previous;
                }
            } else if (ItemStack.m_150942_(inSlot, carried)) {
                int room = carried.getMaxStackSize() - carried.m_41613_();
                ItemStack taken = slot.tryRemove(inSlot.m_41613_(), room, player);
                if (!taken.m_41619_()) {
                    carried.m_41769_(taken.m_41613_());
                    slot.onTake(player, taken);
                }
            }
        }
        slot.m_6654_();
    }

    protected boolean m_38903_(ItemStack stack, int startIndex, int endIndex, boolean reverseDirection) {
        boolean moved = false;
        if (stack.isStackable()) {
            int i = reverseDirection ? endIndex - 1 : startIndex;
            while (!stack.m_41619_() && (reverseDirection ? i >= startIndex : i < endIndex)) {
                moved |= mergeInto(f_38839_.get(i), stack);
                i += reverseDirection ? -1 : 1;
            }
        }
        if (!stack.m_41619_()) {
            int i = reverseDirection ? endIndex - 1 : startIndex;
            while (reverseDirection ? i >= startIndex : i < endIndex) {
                Slot slot = f_38839_.get(i);
                if (slot.m_7993_().m_41619_() && slot.m_5857_(stack)) {
                    slot.m_5852_(stack.split(Math.min(stack.m_41613_(), slot.getMaxStackSize())));
                    slot.m_6654_();
                    return true;
                }
                i += reverseDirection ? -1 : 1;
            }
        }
        return moved;
    }

    private static boolean mergeInto(Slot slot, ItemStack stack) {
        ItemStack current = slot.m_7993_();
        if (current.m_41619_() || !ItemStack.m_150942_(stack, current)) {
            return false;
        }
        int max = Math.min(slot.getMaxStackSize(), stack.getMaxStackSize());
        int total = current.m_41613_() + stack.m_41613_();
        if (total <= max) {
            stack.m_41764_(0);
            current.m_41764_(total);
        } else if (current.m_41613_() < max) {
            stack.m_41774_(max - current.m_41613_());
            current.m_41764_(max);
        } else {
            return false;
        }
        slot.m_6654_();
        return true;
    }
}
