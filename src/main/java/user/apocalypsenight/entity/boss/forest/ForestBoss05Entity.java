/*
 * A capturable forest boss pal that also carries items. Its owner opens a Llamnight menu with two
 * parts: a storage handler whose slot count grows with pal level, and one bread slot that is
 * refilled to 64 bread only at max level. On the server, interaction checks capture and ownership,
 * then either toggles follow mode or syncs storage, registers the player as a viewer and opens the
 * menu. Each server tick drops viewers whose menu is gone and keeps the entity frozen while any
 * remain. Storage size and the bread slot are reconciled once per second, before the menu opens
 * and after loading; both handlers are saved in entity NBT.
 */
package user.apocalypsenight.entity.boss.forest;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.NotNull;

import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;

import user.apocalypsenight.entity.ai.PalFollowOwnerGoal;
import user.apocalypsenight.entity.ai.PalOwnerHurtByTargetGoal;
import user.apocalypsenight.entity.ai.PalOwnerHurtTargetGoal;
import user.apocalypsenight.menu.LlamnightMenu;

public class ForestBoss05Entity extends ForestBossPalBaseEntity {

    // ===== BASE STATS =====
    private static final double BASE_HP = 400.0;
    private static final double BASE_ATK = 5.0;
    private static final double BASE_ARMOR = 0.0;

    private static final double BASE_SPEED = 0.25;
    private static final double FOLLOW_RANGE = 16.0;

    // ===== STORAGE TUNING =====
    private static final int BASE_STORAGE_SLOTS = 30;
    /**
     * Caps the level used for the slot count; reaching it also turns on the bread slot and sets
     * the max flag sent to the menu.
     */
    private static final int MAX_LEVEL = 30;

    // Storage inventory shown in the Llamnight GUI
    private ItemStackHandler storageInv = new ItemStackHandler(BASE_STORAGE_SLOTS);

    // Single bread slot, filled only by tickBreadSlot
    private final ItemStackHandler breadInv = new ItemStackHandler(1) {
        // Refusing every stack blocks insertion through the handler, while setStackInSlot in
        // tickBreadSlot still writes the slot directly.
        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            return false; // players cannot insert; contents are managed in code
        }
    };

    /** Players with the Llamnight GUI open; while any are present the entity stays still. */
    private final Set<UUID> viewers = new HashSet<>();

    public ForestBoss05Entity(EntityType<? extends ForestBoss05Entity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void applyMatouStatsOnce() {
        // Uses the same constants as the bossBase overrides below, so changing a stat constant
        // updates both paths.
        applyBossStatsOnce(BASE_HP, BASE_ATK, BASE_ARMOR, BASE_SPEED, FOLLOW_RANGE);
    }

    // ===== Forest Boss base stats =====
    @Override protected double bossBaseMaxHealth() { return BASE_HP; }
    @Override protected double bossBaseAttackDamage() { return BASE_ATK; }
    @Override protected double bossBaseArmor() { return BASE_ARMOR; }
    @Override protected double bossBaseMoveSpeed() { return BASE_SPEED; }

    /**
     * Lower priority numbers run first. Among goals, floating and melee outrank following and
     * wandering; among targets, retaliation for the owner (1, 2) outranks the entity's own revenge
     * (3).
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.2, true));

        // Follows the owner only while captured and in follow mode
        this.f_21345_.m_25352_(3, new ForestBossFollowOwnerGoal(this, 1.0, 8.0f, 2.5f));

        this.f_21345_.m_25352_(6, new RandomStrollGoal(this, 0.8));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));

        this.f_21346_.m_25352_(1, new PalOwnerHurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new PalOwnerHurtTargetGoal(this));
        this.f_21346_.m_25352_(3, new HurtByTargetGoal(this));
    }

    /**
     * Checks run in a fixed order: the client always reports success, an uncaptured entity passes,
     * and a player other than the recorded owner passes. When no owner UUID is present, any player
     * continues.
     */
    @Override
    @NotNull
    public InteractionResult m_6071_(@NotNull Player player, @NotNull InteractionHand hand) {
        if (this.m_9236_().f_46443_) return InteractionResult.SUCCESS;

        if (!isCaptured()) return InteractionResult.PASS;

        if (player instanceof ServerPlayer sp) {
            if (this.getOwnerUUID().isPresent() && !this.getOwnerUUID().get().equals(sp.m_20148_())) {
                return InteractionResult.PASS;
            }
        }

        // Sneak + empty hand: toggle follow / sit
        if (player.m_6144_() && player.m_21120_(hand).m_41619_()) {
            if (player instanceof ServerPlayer sp) serverHandleToggleFollow(sp);
            // The sneak branch consumes the click, so a sneaking empty-hand click never reaches
            // the GUI branch below.
            return InteractionResult.CONSUME;
        }

        // Empty hand: open the Llamnight GUI (storage + bread slot)
        if (!player.m_21120_(hand).m_41619_()) return InteractionResult.PASS;

        if (player instanceof ServerPlayer sp) {
            onLevelChangedServer(); // sync storage size and bread slot before opening
            // Registers the viewer before the screen opens. The tick keeps the entry only while
            // that player's open menu is a LlamnightMenu.
            onGuiOpenedServer(sp);

            NetworkHooks.openScreen(sp, new MenuProvider() {
                @NotNull
                @Override
                public Component m_5446_() {
                    return Component.m_237115_("entity.apocalypse_night.llamnight");
                }

                @NotNull
                @Override
                public AbstractContainerMenu m_7208_(int id, @NotNull Inventory inv, @NotNull Player p) {
                    return new LlamnightMenu(id, inv, ForestBoss05Entity.this);
                }
            }, buf -> {
                // Sends, in this order, the entity id, the storage slot count after the resize
                // above, and whether the bread slot is active.
                buf.writeInt(this.m_19879_());
                buf.m_130130_(getStorageInv().getSlots()); // current storage slot count
                buf.writeBoolean(getPalLevel() >= MAX_LEVEL);
            });
            return InteractionResult.CONSUME;
        }

        return InteractionResult.PASS;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        AnimationController<ForestBoss05Entity> main = new AnimationController<>(this, "main", 0, state -> {
            state.getController().setAnimation(RawAnimation.begin().then("animation2", Animation.LoopType.LOOP));
            return PlayState.CONTINUE;
        });

        // Returning STOP from the predicate leaves this controller idle unless one of the three
        // named animations is triggered; each plays animation2 once.
        AnimationController<ForestBoss05Entity> attack = new AnimationController<>(this, "attack", 0, state -> PlayState.STOP)
                .triggerableAnim("attack1", RawAnimation.begin().then("animation2", Animation.LoopType.PLAY_ONCE))
                .triggerableAnim("attack2", RawAnimation.begin().then("animation2", Animation.LoopType.PLAY_ONCE))
                .triggerableAnim("attack3", RawAnimation.begin().then("animation2", Animation.LoopType.PLAY_ONCE));

        controllers.add(main);
        controllers.add(attack);
    }

    /**
     * A successful hit on a living target adds a horizontal push away from this entity plus a
     * fixed 0.25 upward push. A downed entity lands no hit at all.
     */
    @Override
    public boolean m_7327_(Entity target) {
        if (isDowned()) return false;
        boolean hit = super.m_7327_(target);
        if (hit && target instanceof LivingEntity living) {
            double dx = living.m_20185_() - this.m_20185_();
            double dz = living.m_20189_() - this.m_20189_();
            double len = Math.sqrt(dx * dx + dz * dz);
            if (len > 0.001) {
                dx /= len; dz /= len;
                // The unit direction is scaled by 0.8: a target 3 blocks along x and 4 along z
                // gives len 5 and a push of (0.48, 0.25, 0.64). The len check skips targets at the
                // same x and z, avoiding a divide by zero.
                living.m_5997_(dx * 0.8, 0.25, dz * 0.8);
            }
        }
        return hit;
    }

    // ==========================================================
    // Stays still while any player has the GUI open
    // ==========================================================
    @Override
    public void m_8119_() {
        // After the parent tick, the server alone drops stale viewers, freezes or releases the AI,
        // and reconciles storage.
        super.m_8119_();
        if (this.m_9236_().f_46443_) return;

        // Forget players who left or closed the GUI
        MinecraftServer server = this.m_9236_().m_7654_();
        if (server != null) {
            viewers.removeIf(uuid -> {
                ServerPlayer p = server.m_6846_().m_11259_(uuid);
                // An entry is dropped when the player is offline or their open menu is no longer a
                // LlamnightMenu, as after closing the screen.
                return p == null || !(p.f_36096_ instanceof LlamnightMenu);
            });
        } else {
            // With no server, viewers can't be checked, so all are forgotten.
            viewers.clear();
        }

        // The freeze is repeated every tick rather than done once, so any motion or target set
        // since the last tick is cleared again.
        if (!viewers.isEmpty()) {
            this.m_21557_(true);

            // Stop navigation and motion immediately
            this.m_21573_().m_26573_();
            this.m_20334_(0, 0, 0);

            // Clear targets so combat goals don't move it
            this.m_6710_(null);
            this.m_6703_(null);
        } else {
            // No viewers: release the AI unless the entity is waiting or downed
            if (!this.isWaiting() && this.m_21525_() && !this.isDowned()) this.m_21557_(false);
        }

        // Keep storage size and bread slot correct once per second
        if (this.f_19797_ % 20 == 0) {
            ensureStorageSize();
            tickBreadSlot();
        }
    }

    // ====== Level change / GUI open ======
    public void onLevelChangedServer() {
        // Does nothing on the client. Called before the menu opens so the slot count sent to it
        // matches the current level.
        if (this.m_9236_().f_46443_) return;
        ensureStorageSize();
        tickBreadSlot();
    }

    public void onGuiOpenedServer(ServerPlayer sp) {
        if (this.m_9236_().f_46443_) return;
        // Viewers are a set, so opening twice adds one entry.
        viewers.add(sp.m_20148_());
        // Stop completely as soon as the GUI opens
        this.m_21557_(true);
        // The same stop sequence as in the tick, applied at once so the entity does not move
        // before the next tick.
        this.m_21573_().m_26573_();
        this.m_20334_(0, 0, 0);
        this.m_6710_(null);
        this.m_6703_(null);
    }

    // ==========================================================
    // Storage: one extra slot per level
    // ==========================================================
    private int desiredStorageSlots() {
        // The level is clamped to 1..30 first: level 0 gives 30 slots, level 5 gives 34, and level
        // 45 gives 59.
        int lv = Mth.m_14045_(getPalLevel(), 1, MAX_LEVEL);
        return BASE_STORAGE_SLOTS + (lv - 1); // 1 -> 30, 30 -> 59
    }

    private boolean isLevelMax() {
        return getPalLevel() >= MAX_LEVEL;
    }

    /** Resizes storage to match the level, keeping existing items. */
    private void ensureStorageSize() {
        int want = desiredStorageSlots();
        int now = storageInv.getSlots();
        // The handler is replaced only when the size differs; otherwise the same instance stays.
        if (now == want) return;

        ItemStackHandler old = storageInv;
        ItemStackHandler resized = new ItemStackHandler(want);

        int copy = Math.min(old.getSlots(), resized.getSlots());
        for (int i = 0; i < copy; i++) {
            // Copies stacks up to the smaller size, so growing keeps every item and shrinking
            // keeps the first want slots.
            resized.setStackInSlot(i, old.getStackInSlot(i).m_41777_());
        }

        // If storage shrinks, drop items from the removed slots
        if (!this.m_9236_().f_46443_ && old.getSlots() > resized.getSlots()) {
            // Stacks in slots from the new size up to the old size are spawned as item entities. A
            // drop from level 10 (39 slots) to level 5 (34) drops whatever sits in slots 34 to 38.
            for (int i = resized.getSlots(); i < old.getSlots(); i++) {
                ItemStack extra = old.getStackInSlot(i);
                if (!extra.m_41619_()) this.m_19983_(extra);
            }
        }

        this.storageInv = resized;
    }

    /** At max level the bread slot is kept at 64 bread; otherwise it is emptied. */
    private void tickBreadSlot() {
        // Below max level, any stack in the slot is cleared rather than kept.
        if (!isLevelMax()) {
            if (!breadInv.getStackInSlot(0).m_41619_()) {
                breadInv.setStackInSlot(0, ItemStack.f_41583_);
            }
            return;
        }

        ItemStack cur = breadInv.getStackInSlot(0);
        // Rewrites the slot when it is empty, holds anything but bread, or has fewer than 64
        // bread, so taking 10 bread is undone at the next check.
        if (cur.m_41619_() || !cur.m_150930_(Items.f_42406_) || cur.m_41613_() < 64) {
            breadInv.setStackInSlot(0, new ItemStack(Items.f_42406_, 64));
        }
    }

    /**
     * Returns the current handler, which ensureStorageSize may later replace with a new instance.
     */
    public ItemStackHandler getStorageInv() { return storageInv; }
    public ItemStackHandler getBreadInv() { return breadInv; }

    @Override
    public void m_7380_(CompoundTag tag) {
        // Adds both handlers under their own keys on top of the parent's data; the load method
        // reads the same keys.
        super.m_7380_(tag);
        tag.m_128365_("StorageInv", storageInv.serializeNBT());
        tag.m_128365_("BreadInv", breadInv.serializeNBT());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A missing key leaves that handler as constructed: 30 storage slots, or an empty bread
        // slot.
        if (tag.m_128441_("StorageInv")) storageInv.deserializeNBT(tag.m_128469_("StorageInv"));
        if (tag.m_128441_("BreadInv")) breadInv.deserializeNBT(tag.m_128469_("BreadInv"));

        // After loading, match storage size to the level and apply the bread slot rule
        if (!this.m_9236_().f_46443_) {
            // Matches the loaded storage to the restored level, dropping items if the saved
            // storage is larger than the level allows.
            ensureStorageSize();
            tickBreadSlot();
        }
    }

    /**
     * Follow-owner goal that only runs while captured and in follow mode.
     */
    private static class ForestBossFollowOwnerGoal extends PalFollowOwnerGoal {
        /**
         * Holds the concrete entity type so capture and follow mode can be checked before the
         * parent goal's own conditions.
         */
        private final ForestBoss05Entity mob;

        public ForestBossFollowOwnerGoal(ForestBoss05Entity mob, double speed, float startDist, float stopDist) {
            super(mob, speed, startDist, stopDist);
            this.mob = mob;
        }

        @Override
        public boolean m_8036_() {
            // Both the start and continue checks require capture and follow mode, so switching to
            // sit ends an active follow at the next check.
            if (!mob.isCaptured() || !mob.isFollowMode()) return false;
            return super.m_8036_();
        }

        @Override
        public boolean m_8045_() {
            if (!mob.isCaptured() || !mob.isFollowMode()) return false;
            return super.m_8045_();
        }
    }
}
