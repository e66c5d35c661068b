/*
 * Builds the container menu for a storage entity, which is either a LlamnightEntity or a
 * ForestBoss05Entity. It lays out a storage grid, an optional take-only bread slot, and the
 * player's inventory and hotbar. The public constructor runs on the server and wraps the entity's
 * real item handlers. It shows the bread slot only when the entity's pal level is at least 30. On
 * the client, both buffer readers take an entity id, a slot count and a bread flag, then build
 * empty handlers of the same size. This keeps the client's slot count and order the same as the
 * server's. The public layout fields give a screen the computed positions.
 */
package user.apocalypsenight.menu;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.SlotItemHandler;

import org.jetbrains.annotations.NotNull;

import user.apocalypsenight.entity.LlamnightEntity;
import user.apocalypsenight.entity.boss.forest.ForestBoss05Entity;
import user.apocalypsenight.registry.ModMenus;

public class LlamnightMenu extends AbstractContainerMenu {
    /**
     * The entity whose handlers back this menu; the validity check below also depends on it.
     */
    private final Entity entity;
    private final ItemStackHandler storageInv;
    private final ItemStackHandler breadInv;
    /**
     * Slot count after clamping, so it is never negative.
     */
    private final int storageSlots;
    private final boolean hasBreadSlot;

    /**
     * Layout values worked out once in the constructor and exposed for drawing; they depend only
     * on storageSlots.
     */
    public final int storageRows;
    public final int playerInvY;
    public final int breadSlotX;
    public final int breadSlotY;

    /**
     * For an entity of neither supported type, getStorageInv returns a zero-slot handler and
     * getPalLevel returns 1, so the menu has only player slots.
     */
    public LlamnightMenu(int id, Inventory playerInv, Entity entity) {
        // Server-side ctor: uses the entity's real inventories
        this(id, playerInv, entity,
                getStorageInv(entity).getSlots(),
                getPalLevel(entity) >= 30,
                false);
    }

    /**
     * Slots are handed to m_38897_ in a fixed order: storage indices 0..storageSlots-1, then the
     * bread slot if present, then 27 main-inventory slots, then 9 hotbar slots.
     */
    private LlamnightMenu(int id, Inventory playerInv, Entity entity,
                          int slots, boolean hasBread, boolean clientDummy) {
        super(ModMenus.LLAMNIGHT_MENU.get(), id);
        this.entity = entity;
        // A negative count from the buffer becomes 0, which gives zero storage rows and places the
        // player inventory at y 32.
        this.storageSlots = Math.max(0, slots);
        this.hasBreadSlot = hasBread;

        // On the client, use dummy inventories
        if (clientDummy) {
            storageInv = new ItemStackHandler(storageSlots);
            breadInv   = new ItemStackHandler(1);
        } else {
            storageInv = getStorageInv(entity);
            breadInv   = getBreadInv(entity);
        }

        // ---- storage grid
        this.storageRows = (storageSlots + 8) / 9;
        final int startX = 8;
        final int startY = 18;
        // Nine columns, each 18 pixels apart; slot 10, for example, sits at column 1, row 1, which
        // is x 26, y 36. The row count rounds up, so 10 slots give (10+8)/9 = 2 rows.
        for (int i = 0; i < storageSlots; i++) {
            int x = startX + (i % 9) * 18;
            int y = startY + (i / 9) * 18;
            m_38897_(new SlotItemHandler(storageInv, i, x, y));
        }

        // ---- bread slot
        this.breadSlotX = startX + 9 * 18 + 14;
        this.breadSlotY = startY;

        // The bread slot's position sits right of the grid at x 8+162+14 = 184, y 18, and is
        // computed even when no bread slot is added.
        if (hasBreadSlot) {
            m_38897_(new BreadSlot(breadInv, 0, breadSlotX, breadSlotY));
        }

        // ---- player inv
        this.playerInvY = startY + storageRows * 18 + 14;

        // The player inventory starts 14 pixels below the grid; with 2 storage rows it starts at
        // 18+36+14 = 68. Inventory indices 9..35 fill the three rows.
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                int x = 8 + col * 18;
                int y = playerInvY + row * 18;
                m_38897_(new Slot(playerInv, 9 + col + row * 9, x, y));
            }
        }
        // The hotbar uses inventory indices 0..8 and sits 58 pixels below the inventory top, which
        // is 126 in the 2-row example.
        int hotbarY = playerInvY + 58;
        for (int col = 0; col < 9; ++col) {
            m_38897_(new Slot(playerInv, col, 8 + col * 18, hotbarY));
        }
    }

    /** Client-side factory reading [entityId][slots][hasBread] */
    public static LlamnightMenu fromNetwork(int id, Inventory playerInv, FriendlyByteBuf buf) {
        // The reads must follow the writer's order: an int entity id, then the slot count via
        // m_130242_, then the bread flag.
        int entityId = buf.readInt();
        int slots = buf.m_130242_();
        boolean hasBread = buf.readBoolean();

        Level level = playerInv.f_35978_.m_9236_();
        Entity e = level.m_6815_(entityId);

        // Fails loudly if the id does not resolve to one of the two storage entity types on the
        // client.
        if (!(e instanceof LlamnightEntity) && !(e instanceof ForestBoss05Entity)) {
            throw new IllegalStateException("Storage entity not found for menu: " + entityId);
        }

        // Client dummy menu
        return new LlamnightMenu(id, playerInv, e, slots, hasBread, true);
    }

    /**
     * Reads [entityId][slots][hasBread] from the buffer.
     */
    public LlamnightMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        // Java evaluates these arguments left to right, so readEntityOrThrow takes the int id
        // before m_130242_ and readBoolean read the rest.
        this(id,
                inv,
                readEntityOrThrow(inv, buf),
                buf.m_130242_(),
                buf.readBoolean(),
                true);
    }

    /**
     * Looks up the entity in the player's level and accepts only the two storage types; anything
     * else, including no entity, throws.
     */
    private static Entity readEntityOrThrow(Inventory inv, FriendlyByteBuf buf) {
        int entityId = buf.readInt();
        Entity e = inv.f_35978_.m_9236_().m_6815_(entityId);
        if (!(e instanceof LlamnightEntity) && !(e instanceof ForestBoss05Entity)) {
            throw new IllegalStateException("Storage entity not found for menu: " + entityId);
        }
        return e;
    }

    /**
     * True only while the entity is present, m_6084_ holds, and m_20280_ to the player is below
     * 64.0.
     */
    @Override
    public boolean m_6875_(@NotNull Player player) {
        return entity != null
                && entity.m_6084_()
                && player.m_20280_(entity) < 64.0D;
    }

    /**
     * Returns ItemStack.f_41583_ for every index without moving any items.
     */
    @Override
    public @NotNull ItemStack m_7648_(@NotNull Player player, int index) {
        return ItemStack.f_41583_;
    }

    public boolean hasBreadSlot() {
        return hasBreadSlot;
    }

    public int getStorageSlots() {
        return storageSlots;
    }

    public Entity getEntity() {
        return entity;
    }

    /**
     * A slot over the bread handler that accepts no insertion.
     */
    private static class BreadSlot extends SlotItemHandler {
        public BreadSlot(ItemStackHandler handler, int index, int x, int y) {
            super(handler, index, x, y);
        }

        @Override
        public boolean m_5857_(@NotNull ItemStack stack) {
            return false; // players can only take from this slot
        }

        /**
         * Returns true for every player, with no condition.
         */
        @Override
        public boolean m_8010_(@NotNull Player player) {
            return true;
        }
    }

    /**
     * Falls back to a new zero-slot handler when the entity is of neither supported type.
     */
    private static ItemStackHandler getStorageInv(Entity entity) {
        if (entity instanceof LlamnightEntity l) return l.getStorageInv();
        if (entity instanceof ForestBoss05Entity f) return f.getStorageInv();
        return new ItemStackHandler(0);
    }

    private static ItemStackHandler getBreadInv(Entity entity) {
        if (entity instanceof LlamnightEntity l) return l.getBreadInv();
        if (entity instanceof ForestBoss05Entity f) return f.getBreadInv();
        return new ItemStackHandler(0);
    }

    /**
     * The fallback of 1 is below the threshold of 30, so unsupported entities never get a bread
     * slot.
     */
    private static int getPalLevel(Entity entity) {
        if (entity instanceof LlamnightEntity l) return l.getPalLevel();
        if (entity instanceof ForestBoss05Entity f) return f.getPalLevel();
        return 1;
    }
}
