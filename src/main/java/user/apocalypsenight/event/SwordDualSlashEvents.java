/*
 * Runs a server-side dual-slash ability as a timed state machine kept in each player's persistent
 * data. A request opens a 140-tick active phase, which the player tick turns into a 200-tick
 * fatigue phase and then clears. During the active phase the player gets a speed modifier and
 * stronger outgoing damage, and the offhand shows a tagged one-item copy of the main-hand sword
 * while the real offhand item waits in an in-memory map. Fatigue slows the player and weakens
 * their hits. The toss, drop and login/logout handlers keep mirror copies from leaving the offhand
 * and put the real item back.
 */
package user.apocalypsenight.event;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import user.apocalypsenight.network.ModNetworking;
import user.apocalypsenight.network.S2C_DualSlashVisual;
import user.apocalypsenight.util.AttachmentAbilityCooldownUtil;
import user.apocalypsenight.util.AttachmentLockUtil;
import user.apocalypsenight.util.AttributeCompat;
import user.apocalypsenight.util.NbtCompat;
import user.apocalypsenight.util.SwordAttachmentUtil;

@Mod.EventBusSubscriber(modid = "apocalypse_night")
public final class SwordDualSlashEvents {
    /**
     * Both timestamp keys hold absolute world times; onPlayerTick treats a stored 0 as "no phase"
     * when deciding whether to start fatigue or clear state.
     */
    private static final String KEY_ACTIVE_UNTIL = "apocalypse_night_dual_slash_active_until";
    private static final String KEY_FATIGUE_UNTIL = "apocalypse_night_dual_slash_fatigue_until";
    private static final String KEY_FATIGUE_STARTED = "apocalypse_night_dual_slash_fatigue_started";
    /**
     * Axe mode is fixed once, when the request starts, so swapping weapons mid-phase does not
     * change the speed or damage factors.
     */
    private static final String KEY_ACTIVE_AXE_MODE = "apocalypse_night_dual_slash_active_axe_mode";

    private static final int ACTIVE_TICKS = 140;
    private static final int FATIGUE_TICKS = 200;

    /**
     * Fixed ids let applySpeedModifier detect a modifier it already added, so it does not stack,
     * and let removal touch only this ability's modifiers.
     */
    private static final ResourceLocation ACTIVE_SPEED_ID = Objects.requireNonNull(ResourceLocation.m_135820_("apocalypse_night:dual_slash_speed_active"));
    private static final ResourceLocation FATIGUE_SPEED_ID = Objects.requireNonNull(ResourceLocation.m_135820_("apocalypse_night:dual_slash_speed_fatigue"));
    /**
     * Holds the real offhand item per player UUID while a mirror is shown; an entry existing is
     * what maintainOffhandMirror and restoreOffhandMirror use to tell that a mirror is running,
     * and the map lives only in memory.
     */
    private static final Map<UUID, ItemStack> OFFHAND_BACKUP = new HashMap<>();
    private static final String LOCK_KEY = "dual_slash";
    private static final String MIRROR_TAG = "apocalypse_night_dual_slash_mirror";

    private SwordDualSlashEvents() {}

    /**
     * Any failed precondition returns silently: the player is inside the dodge lie-down window,
     * locked, cooling down, holds no dual-slash weapon in either hand, or already has an active or
     * fatigue phase.
     */
    public static void handleDualSlashRequest(ServerPlayer sp) {
        if (SwordEvasiveDodgeEvents.isOperationLocked(sp)) return;
        if (AttachmentLockUtil.isLocked(sp, LOCK_KEY)) return;
        if (AttachmentAbilityCooldownUtil.isCoolingDown(sp, LOCK_KEY)) return;
        if (!hasDualSlashSwordInHand(sp)) return;

        long now = sp.m_284548_().m_46467_();
        if (isActive(sp, now) || isFatigue(sp, now)) return;

        sp.getPersistentData().m_128356_(KEY_ACTIVE_UNTIL, now + ACTIVE_TICKS);
        // Clearing the fatigue fields lets onPlayerTick start a fresh fatigue phase once this
        // active phase runs out.
        sp.getPersistentData().m_128356_(KEY_FATIGUE_UNTIL, 0L);
        sp.getPersistentData().m_128379_(KEY_FATIGUE_STARTED, false);
        sp.getPersistentData().m_128379_(KEY_ACTIVE_AXE_MODE, isDualSlashAxe(sp));

        // 340 equals ACTIVE_TICKS plus FATIGUE_TICKS, so the cooldown and the lock span both
        // phases.
        AttachmentAbilityCooldownUtil.start(sp, LOCK_KEY, 340);
        AttachmentLockUtil.lockFor(sp, LOCK_KEY, 340);
        // The mirror only appears when the main hand holds a sword; startOffhandMirror returns
        // without a backup otherwise.
        startOffhandMirror(sp);
        ModNetworking.sendToPlayer(sp, new S2C_DualSlashVisual(ACTIVE_TICKS));
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // The END phase runs once per player tick, and the client-side check keeps the state
        // changes on the server.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer sp)) return;
        if (sp.m_9236_().f_46443_) return;

        long now = sp.m_284548_().m_46467_();
        long activeUntil = sp.getPersistentData().m_128454_(KEY_ACTIVE_UNTIL);
        long fatigueUntil = sp.getPersistentData().m_128454_(KEY_FATIGUE_UNTIL);
        boolean fatigueStarted = sp.getPersistentData().m_128471_(KEY_FATIGUE_STARTED);
        boolean axeMode = sp.getPersistentData().m_128471_(KEY_ACTIVE_AXE_MODE);

        if (activeUntil > now) {
            // The modifier is MULTIPLY_TOTAL, so axe mode multiplies speed by 0.7 and sword mode
            // by 1.2; reapplying each tick is a no-op while it is present.
            applySpeedModifier(sp, ACTIVE_SPEED_ID, axeMode ? -0.30D : 0.20D);
            removeSpeedModifier(sp, FATIGUE_SPEED_ID);
            maintainOffhandMirror(sp);
            return;
        }

        // Removed on every non-active tick; removeSpeedModifier does nothing when the modifier is
        // absent.
        removeSpeedModifier(sp, ACTIVE_SPEED_ID);
        // Active phase just ended: give the offhand back and start fatigue
        if (activeUntil > 0 && !fatigueStarted) {
            restoreOffhandMirror(sp);
            sp.getPersistentData().m_128379_(KEY_FATIGUE_STARTED, true);
            // Fatigue is counted from the first tick that sees the active phase over, e.g. a
            // request at 1000 gives active until 1140 and fatigue until 1340.
            fatigueUntil = now + FATIGUE_TICKS;
            sp.getPersistentData().m_128356_(KEY_FATIGUE_UNTIL, fatigueUntil);
        }

        // Returning here keeps the stored keys until fatigue has fully run out.
        if (fatigueUntil > now) {
            applySpeedModifier(sp, FATIGUE_SPEED_ID, -0.30D);
            return;
        }

        removeSpeedModifier(sp, FATIGUE_SPEED_ID);
        // Called on every idle tick, but it does nothing beyond purging when no backup is held.
        restoreOffhandMirror(sp);
        // Writes only when some key still carries a value, so idle players do not get four NBT
        // writes per tick.
        if (activeUntil != 0 || fatigueUntil != 0 || fatigueStarted) {
            sp.getPersistentData().m_128356_(KEY_ACTIVE_UNTIL, 0L);
            sp.getPersistentData().m_128356_(KEY_FATIGUE_UNTIL, 0L);
            sp.getPersistentData().m_128379_(KEY_FATIGUE_STARTED, false);
            sp.getPersistentData().m_128379_(KEY_ACTIVE_AXE_MODE, false);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Puts the real offhand item back on logout, because the backup map is not kept across
        // sessions.
        if (event.getEntity() instanceof ServerPlayer sp) restoreOffhandMirror(sp);
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // The active time survives in persistent data, so a player who logs in mid-phase gets a
        // new mirror and a new backup of whatever they hold in the offhand now.
        if (isActive(sp, sp.m_284548_().m_46467_())) startOffhandMirror(sp);
    }

    @SubscribeEvent
    public static void onItemToss(ItemTossEvent event) {
        // Cancelling the toss keeps a mirror copy from being thrown into the world.
        if (isMirrorItem(event.getEntity().m_32055_())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        // Mirror copies are removed from death drops so they cannot be picked up.
        event.getDrops().removeIf(drop -> isMirrorItem(drop.m_32055_()));
    }

    @SubscribeEvent
    public static void onLivingIncomingDamage(LivingHurtEvent event) {
        // Only damage attributed to a server player is scaled. Active phase: 6 becomes 15 in axe
        // mode or 10.2 otherwise. Fatigue: 6 becomes 2.4. The return keeps the two from combining.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer sp)) return;
        long now = sp.m_284548_().m_46467_();
        if (isActive(sp, now)) {
            boolean axeMode = sp.getPersistentData().m_128471_(KEY_ACTIVE_AXE_MODE);
            event.setAmount(event.getAmount() * (axeMode ? 2.5F : 1.7F));
            return;
        }
        if (isFatigue(sp, now)) {
            event.setAmount(event.getAmount() * 0.40F);
        }
    }

    private static boolean hasDualSlashSwordInHand(Player player) {
        return SwordAttachmentUtil.hasDualSlash(player.m_21205_())
                || SwordAttachmentUtil.hasDualSlash(player.m_21206_());
    }

    /**
     * The main hand takes precedence: if it carries dual slash, the offhand is never checked.
     */
    private static boolean isDualSlashAxe(Player player) {
        ItemStack main = player.m_21205_();
        if (SwordAttachmentUtil.hasDualSlash(main)) {
            return main.m_41720_() instanceof AxeItem;
        }
        ItemStack off = player.m_21206_();
        if (SwordAttachmentUtil.hasDualSlash(off)) {
            return off.m_41720_() instanceof AxeItem;
        }
        return false;
    }

    /**
     * The check is strict, so at the exact tick equal to the stored time the phase already counts
     * as over, matching onPlayerTick.
     */
    private static boolean isActive(ServerPlayer sp, long now) {
        return sp.getPersistentData().m_128454_(KEY_ACTIVE_UNTIL) > now;
    }

    private static boolean isFatigue(ServerPlayer sp, long now) {
        return sp.getPersistentData().m_128454_(KEY_FATIGUE_UNTIL) > now;
    }

    /**
     * If a modifier with this id already exists, the call returns without changing its amount.
     */
    private static void applySpeedModifier(ServerPlayer sp, ResourceLocation id, double amount) {
        AttributeInstance speed = sp.m_21051_(Attributes.f_22279_);
        if (speed == null) return;
        if (AttributeCompat.getModifier(speed, id) != null) return;
        speed.m_22118_(AttributeCompat.modifier(
                id,
                amount,
                AttributeModifier.Operation.MULTIPLY_TOTAL
        ));
    }

    private static void removeSpeedModifier(ServerPlayer sp, ResourceLocation id) {
        AttributeInstance speed = sp.m_21051_(Attributes.f_22279_);
        if (speed == null) return;
        if (AttributeCompat.getModifier(speed, id) != null) {
            AttributeCompat.removeModifier(speed, id);
        }
    }

    /**
     * Called again while a backup exists, put replaces the stored item with the current offhand.
     */
    private static void startOffhandMirror(ServerPlayer sp) {
        // The real offhand is copied before the mirror overwrites it; the backup is stored only
        // when the main hand is a sword.
        ItemStack main = sp.m_21205_();
        if (!SwordAttachmentUtil.isSword(main)) return;
        OFFHAND_BACKUP.put(sp.m_20148_(), sp.m_21206_().m_41777_());
        ItemStack visual = createMirrorVisual(main);
        sp.m_21008_(InteractionHand.OFF_HAND, visual);
        // Purging after the swap removes any older mirror copies that reached the main inventory
        // or armor.
        purgeMirrorCopiesOutsideOffhand(sp);
    }

    /**
     * Re-applies the mirror only while a backup exists. It follows main-hand switches: the offhand
     * is replaced when it stops being the same item with the same tag as a fresh mirror, or its
     * count is not 1.
     */
    private static void maintainOffhandMirror(ServerPlayer sp) {
        if (!OFFHAND_BACKUP.containsKey(sp.m_20148_())) return;
        ItemStack main = sp.m_21205_();
        if (!SwordAttachmentUtil.isSword(main)) return;
        ItemStack off = sp.m_21206_();
        ItemStack visual = createMirrorVisual(main);
        if (!ItemStack.m_150942_(off, visual) || off.m_41613_() != 1) {
            sp.m_21008_(InteractionHand.OFF_HAND, visual);
        }
        purgeMirrorCopiesOutsideOffhand(sp);
    }

    private static void restoreOffhandMirror(ServerPlayer sp) {
        // The purge runs even without a backup, so stray copies are cleared on every idle tick.
        purgeMirrorCopiesOutsideOffhand(sp);
        ItemStack back = OFFHAND_BACKUP.remove(sp.m_20148_());
        if (back == null) return;
        sp.m_21008_(InteractionHand.OFF_HAND, back);
    }

    // Single-item copy of the main-hand weapon, tagged so it can be found and removed later
    private static ItemStack createMirrorVisual(ItemStack source) {
        ItemStack visual = source.m_41777_();
        visual.m_41764_(1);
        CompoundTag tag = NbtCompat.getOrCreateTag(visual);
        // This boolean marker is the only thing isMirrorItem looks for.
        tag.m_128379_(MIRROR_TAG, true);
        NbtCompat.setTag(visual, tag);
        return visual;
    }

    private static boolean isMirrorItem(ItemStack stack) {
        // A stack with no tag is never a mirror; any stack whose tag carries the marker is,
        // whatever its item.
        CompoundTag tag = NbtCompat.getTag(stack);
        return tag != null && tag.m_128471_(MIRROR_TAG);
    }

    // Removes mirror copies that ended up in the main inventory or armor slots
    private static void purgeMirrorCopiesOutsideOffhand(ServerPlayer sp) {
        // The offhand list is not scanned, so the active mirror itself stays in place.
        for (int i = 0; i < sp.m_150109_().f_35974_.size(); i++) {
            ItemStack stack = sp.m_150109_().f_35974_.get(i);
            if (isMirrorItem(stack)) sp.m_150109_().f_35974_.set(i, ItemStack.f_41583_);
        }
        for (int i = 0; i < sp.m_150109_().f_35975_.size(); i++) {
            ItemStack stack = sp.m_150109_().f_35975_.get(i);
            if (isMirrorItem(stack)) sp.m_150109_().f_35975_.set(i, ItemStack.f_41583_);
        }
    }
}
