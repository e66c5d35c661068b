/*
 * Implements a four-slot cooking plate that holds one item per slot. Items fill the lowest empty
 * slot and leave from the highest filled one. On each server tick a timer advances only while all
 * four slots are filled, a lit campfire sits directly below, and the contents match one of the
 * fixed recipes. If any of these fails, the timer drops back to zero. After 200 qualifying ticks
 * the slots are cleared and the recipe result spawns above the plate. Slots and timer are saved to
 * NBT and sent to clients through the update tag, and markUpdated pairs marking the entity changed
 * with a block update.
 */
package user.apocalypsenight.block.entity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import user.apocalypsenight.registry.ModBlockEntities;
import user.apocalypsenight.registry.ModItems;

public class CookingIronPlateBlockEntity extends BlockEntity {

    /**
     * Recipe matching requires all slots filled and compares sorted lists, so a recipe can match
     * only if it has exactly this many inputs.
     */
    public static final int SLOT_COUNT = 4;
    /**
     * The timer is compared with >= after incrementing, so the result appears on the 200th
     * consecutive qualifying tick.
     */
    private static final int COOK_TICKS = 200;   // 10 сек для тарелки

    /**
     * Fixed size of SLOT_COUNT, with empty stacks marking empty slots; no entry is ever null.
     */
    private final NonNullList<ItemStack> items = NonNullList.m_122780_(SLOT_COUNT, ItemStack.f_41583_);
    /**
     * Counts consecutive qualifying ticks; adding, popping or spilling any item sets it back to 0.
     */
    private int cookTicks;

    public CookingIronPlateBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.COOKING_IRON_PLATE.get(), pos, state);
    }

    // --------------------------
    //  Публічний доступ і вхідні слоти
    // --------------------------
    public List<ItemStack> getRenderItems() {
        // Returns the backing list itself rather than a copy, so changes made through it alter the
        // plate.
        return items;
    }

    public boolean canAcceptInput() {
        // With no level there is nothing below to inspect, so input is refused.
        if (f_58857_ == null) return false;
        return hasLitCampfireBelow() && firstEmptySlot() >= 0;
    }

    /**
     * Додає 1 предмет на першу вільну клітку (без злиття в стеки).
     */
    public boolean tryAddOne(ItemStack one) {
        // Scans from slot 0, so items fill slots 0 to 3 in placement order.
        int empty = firstEmptySlot();
        if (empty < 0) return false;

        // кладемо рівно 1 предмет
        items.set(empty, one.m_255036_(1));
        // Any new item restarts cooking from zero, even if a recipe was already in progress.
        cookTicks = 0;
        markUpdated();
        return true;
    }

    /**
     * Видає предмет з найвищого зайнятого слоту і скидає цикл приготування.
     */
    public ItemStack popOneForPlayer() {
        // Scans from the top, so removal is last-in-first-out against tryAddOne: with slots 0 to 2
        // filled, slot 2 comes back.
        for (int i = SLOT_COUNT - 1; i >= 0; --i) {
            ItemStack s = items.get(i);
            if (!s.m_41619_()) {
                // Returns the removed stack itself and puts an empty stack in its slot.
                items.set(i, ItemStack.f_41583_);
                cookTicks = 0;
                markUpdated();
                return s;
            }
        }
        // An empty stack signals that nothing was there; the caller tests for emptiness.
        return ItemStack.f_41583_;
    }

    // --------------------------
    //  Серверний тік
    // --------------------------

    public static void tickServer(Level level, BlockPos pos, BlockState state, CookingIronPlateBlockEntity be) {
        // Returns at once unless the level is a ServerLevel, which dropResult needs.
        if (!(level instanceof ServerLevel serverLevel)) return;

        // Each failed check below resets the timer but calls markUpdated only if the timer was
        // nonzero, so an idle plate does not send a block update every tick.
        if (!be.hasAnyItem()) {
            if (be.cookTicks != 0) { be.cookTicks = 0; be.markUpdated(); }
            return;
        }

        // Палає багаття під тарілкою?
        if (!be.hasLitCampfireBelow()) {
            if (be.cookTicks != 0) { be.cookTicks = 0; be.markUpdated(); }
            return;
        }

        // Усі слоти заповнені?
        if (!be.hasAllSlotsFilled()) {
            if (be.cookTicks != 0) { be.cookTicks = 0; be.markUpdated(); }
            return;
        }

        // The match is looked up afresh each tick, so changed contents are rechecked before the
        // timer advances.
        PlateRecipe matched = be.findMatchingRecipe();
        if (matched == null) {
            if (be.cookTicks != 0) { be.cookTicks = 0; be.markUpdated(); }
            return;
        }

        // Таймер готування
        be.cookTicks++;

        // Приготування завершено — очистити слоти і видати страву
        if (be.cookTicks >= COOK_TICKS) {
            // Clearing every slot consumes all four inputs, and the result is copied so the
            // recipe's shared stack is never handed out.
            for (int i = 0; i < SLOT_COUNT; i++) be.items.set(i, ItemStack.f_41583_);
            be.cookTicks = 0;

            // Дроп результату над тарілкою
            be.dropResult(serverLevel, matched.result().m_41777_());

            // One update after completion sends the emptied slots and zeroed timer to clients.
            be.markUpdated();
        } else if (be.cookTicks % 20 == 0) {
            // Раз на секунду оновлюємо блок
            be.markUpdated();
        }
    }

    // --------------------------
    //  Пошук результату
    // --------------------------
    private PlateRecipe findMatchingRecipe() {
        // The first match in RECIPES order wins, so order matters if two recipes ever share an
        // input set.
        for (PlateRecipe r : RECIPES) {
            if (r.matches(items)) return r;
        }
        // Null means no recipe matched; tickServer then resets the timer.
        return null;
    }

    private void dropResult(ServerLevel level, ItemStack result) {
        // Spawns at the horizontal centre of the block and 1.05 above its base, just over the top
        // face.
        double x = f_58858_.m_123341_() + 0.5;
        double y = f_58858_.m_123342_() + 1.05;
        double z = f_58858_.m_123343_() + 0.5;
        ItemEntity e = new ItemEntity(level, x, y, z, result);
        e.m_32060_();
        e.m_20334_(0, 0, 0);
        level.m_7967_(e);
    }

    // --------------------------
    //  Допоміжні
    // --------------------------
    private int firstEmptySlot() {
        // Returns -1 when every slot is full; callers treat a negative value as no room.
        for (int i = 0; i < SLOT_COUNT; i++) if (items.get(i).m_41619_()) return i;
        return -1;
    }

    private boolean hasLitCampfireBelow() {
        if (f_58857_ == null) return false;
        BlockState below = f_58857_.m_8055_(f_58858_.m_7495_());
        // Only a CampfireBlock whose state has the f_51227_ property set to true counts; the
        // presence check comes before the value is read.
        return below.m_60734_() instanceof CampfireBlock && below.m_61138_(CampfireBlock.f_51227_)
                && below.m_61143_(CampfireBlock.f_51227_);
    }

    private boolean hasAllSlotsFilled() {
        // Returns false as soon as any slot is empty.
        for (int i = 0; i < SLOT_COUNT; i++) if (items.get(i).m_41619_()) return false;
        return true;
    }

    private boolean hasAnyItem() {
        for (int i = 0; i < SLOT_COUNT; i++) if (!items.get(i).m_41619_()) return true;
        return false;
    }

    public void dropAllContents() {
        // Does nothing without a level or when f_46443_ is set, so only one side spills the items.
        if (f_58857_ == null || f_58857_.f_46443_) return;

        NonNullList<ItemStack> drops = NonNullList.m_122779_();
        for (int i = 0; i < SLOT_COUNT; i++) {
            if (!items.get(i).m_41619_()) {
                // Copies go into the drop list before each slot is emptied, so the spilled stacks
                // are not the plate's own.
                drops.add(items.get(i).m_41777_());
                items.set(i, ItemStack.f_41583_);
            }
        }
        if (!drops.isEmpty()) {
            Containers.m_19010_(f_58857_, f_58858_, drops);
        }
        cookTicks = 0;
        markUpdated();
    }

    private void markUpdated() {
        this.m_6596_(); // setChanged
        if (f_58857_ != null) {
            BlockState st = m_58900_();
            // Passing the same state as old and new with flags 3 raises a block update without
            // changing the block, which is how clients learn of new contents.
            f_58857_.m_7260_(f_58858_, st, st, 3);
        }
    }

    // --------------------------
    //  Рецепти
    // --------------------------
    public record PlateRecipe(java.util.List<Item> inputs, ItemStack result) {
        /**
         * Перевірити, чи «слоти» відповідають рецепту (без врахування кількостей і порядку).
         */
        public boolean matches(java.util.List<ItemStack> slots) {
            // Works on a copy because inputs may be an immutable List.of, which cannot be sorted
            // in place.
            java.util.List<Item> req = new java.util.ArrayList<>(inputs);
            // Sorting both lists by toString makes the comparison ignore order while keeping
            // duplicates, so two f_42579_ inputs need two such items.
            req.sort(Comparator.comparing(i -> i.toString()));

            List<Item> have = new ArrayList<>();
            for (ItemStack s : slots) {
                // Any empty slot fails the match at once, so only a full plate can match.
                if (s.m_41619_()) return false;
                have.add(s.m_41720_());
            }
            have.sort(Comparator.comparing(i -> i.toString()));
            // For example, slots END_SHADOW, f_42579_, f_42501_, f_42579_ sort to the same list as
            // DELICIOUS_RECIPE's inputs and match it.
            return req.equals(have);
        }
    }

    // ------- Страви -------
    private static final PlateRecipe DELICIOUS_RECIPE =
            new PlateRecipe(
                    List.of(Items.f_42579_, Items.f_42579_, ModItems.END_SHADOW.get(), Items.f_42501_),
                    new ItemStack(ModItems.DELICIOUS_SNOWY_STEAK.get())
            );

    /**
     * Each SIMPLE recipe differs from its DELICIOUS counterpart only by SHADOW in place of
     * END_SHADOW.
     */
    private static final PlateRecipe SIMPLE_SNOWY_RECIPE =
            new PlateRecipe(
                    List.of(Items.f_42579_, Items.f_42579_, ModItems.SHADOW.get(), Items.f_42501_),
                    new ItemStack(ModItems.SIMPLE_SNOWY_STEAK.get())
            );

    private static final PlateRecipe SIMPLE_FOREST_RECIPE =
            new PlateRecipe(
                    List.of(Items.f_42579_, Items.f_42579_, ModItems.SHADOW.get(), Items.f_42410_),
                    new ItemStack(ModItems.SIMPLE_FOREST_STEAK.get())
            );

    private static final PlateRecipe SIMPLE_DESERT_RECIPE =
            new PlateRecipe(
                    List.of(Items.f_42579_, Items.f_42579_, ModItems.SHADOW.get(), Items.f_42405_),
                    new ItemStack(ModItems.SIMPLE_DESERT_STEAK.get())
            );

    private static final PlateRecipe SIMPLE_JUNGLE_RECIPE =
            new PlateRecipe(
                    List.of(Items.f_42579_, Items.f_42579_, ModItems.SHADOW.get(), Items.f_41911_),
                    new ItemStack(ModItems.SIMPLE_JUNGLE_STEAK.get())
            );

    private static final PlateRecipe DELICIOUS_JUNGLE_RECIPE =
            new PlateRecipe(
                    List.of(Items.f_42579_, Items.f_42579_, ModItems.END_SHADOW.get(), Items.f_41911_),
                    new ItemStack(ModItems.DELICIOUS_JUNGLE_STEAK.get())
            );

    private static final PlateRecipe DELICIOUS_FOREST_RECIPE =
            new PlateRecipe(
                    List.of(Items.f_42579_, Items.f_42579_, ModItems.END_SHADOW.get(), Items.f_42410_),
                    new ItemStack(ModItems.DELICIOUS_FOREST_STEAK.get())
            );

    private static final PlateRecipe DELICIOUS_DESERT_RECIPE =
            new PlateRecipe(
                    List.of(Items.f_42579_, Items.f_42579_, ModItems.END_SHADOW.get(), Items.f_42405_),
                    new ItemStack(ModItems.DELICIOUS_DESERT_STEAK.get())
            );

    // ------- Special -------
    private static final PlateRecipe TOO_DELICIOUS_STEAK_PLATE_RECIPE =
            new PlateRecipe(
                    List.of(ModItems.DELICIOUS_SNOWY_STEAK.get(), ModItems.DELICIOUS_DESERT_STEAK.get(),
                            ModItems.DELICIOUS_FOREST_STEAK.get(), ModItems.DELICIOUS_JUNGLE_STEAK.get()
                            ),
                    new ItemStack(ModItems.TOO_DELICIOUS_STEAK_PLATE.get())
            );

    /**
     * This is the order findMatchingRecipe tries the recipes in.
     */
    private static final List<PlateRecipe> RECIPES = List.of(
            DELICIOUS_RECIPE, SIMPLE_SNOWY_RECIPE, SIMPLE_FOREST_RECIPE, SIMPLE_DESERT_RECIPE, SIMPLE_JUNGLE_RECIPE,
            DELICIOUS_JUNGLE_RECIPE, DELICIOUS_FOREST_RECIPE, DELICIOUS_DESERT_RECIPE,
            TOO_DELICIOUS_STEAK_PLATE_RECIPE
    );

    // --------------------------
    //  NBT + Sync
    // --------------------------
    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // The timer is read from the same CookTicks key that the save path and the update tag
        // write.
        cookTicks = tag.m_128451_("CookTicks");
        // Slots are emptied first, so a slot missing from the tag ends up empty rather than
        // keeping its old contents.
        items.clear();
        ContainerHelper.m_18980_(tag, items);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("CookTicks", cookTicks);
        ContainerHelper.m_18976_(tag, items, true);
    }

    @Override
    public CompoundTag m_5995_() {
        // The update tag is built from scratch with the same keys as the save, so the client's
        // load path can read it.
        CompoundTag tag = new CompoundTag();
        ContainerHelper.m_18976_(tag, items, true);
        tag.m_128405_("CookTicks", cookTicks);
        return tag;
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // Builds the packet from this entity so clients receive its current slots and timer.
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    /**
     * Returns the raw Packet type and delegates to getUpdatePacket.
     */
    @Override
    public Packet m_58483_() { return getUpdatePacket(); }
}
