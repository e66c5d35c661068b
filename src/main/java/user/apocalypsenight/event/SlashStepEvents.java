/*
 * Manages a slash-step state for players holding, in either hand, an item that SwordAttachmentUtil
 * reports as having slash step. handleActivate stores an active-until game time and an axe flag,
 * resets the ultimate charge, applies SLASH_STEP and locks reactivation, all for 200 ticks.
 * handleChargeState keeps a short charging deadline moving forward while updates arrive.
 * onLivingIncomingDamage scales the damage an active player deals and the damage a charging or
 * active player takes. Block breaks, placements and damaging hits add ultimate charge clamped to
 * 0..100, all kept in persistent data and compared against the level's game time.
 */
package user.apocalypsenight.event;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import user.apocalypsenight.registry.ModEffects;
import user.apocalypsenight.util.AttachmentLockUtil;
import user.apocalypsenight.util.SwordAttachmentUtil;

@Mod.EventBusSubscriber(modid = "apocalypse_night")
public final class SlashStepEvents {
    /**
     * Deadlines are stored as absolute game times, so they expire by comparison alone; writing 0
     * clears them.
     */
    private static final String KEY_ACTIVE_UNTIL = "apocalypse_night_slash_step_active_until";
    private static final String KEY_CHARGING_UNTIL = "apocalypse_night_slash_step_charging_until";
    private static final String KEY_ACTIVE_AXE_MODE = "apocalypse_night_slash_step_active_axe_mode";
    private static final String KEY_CHARGING_AXE_MODE = "apocalypse_night_slash_step_charging_axe_mode";
    /**
     * The same 200 ticks sets the deadline, the effect duration and the AttachmentLockUtil lock,
     * so reactivation is blocked while active.
     */
    private static final int ACTIVE_TICKS = 200;

    private static final String KEY_ULTIMATE_CHARGE = "apocalypse_night_slash_step_ultimate_charge";
    private static final int ULTIMATE_MAX_CHARGE = 100;
    /**
     * From empty, the meter fills after 25 breaks, 34 placements (33 give only 99) or 20 hits.
     */
    private static final int CHARGE_PER_BLOCK_BREAK = 4;
    private static final int CHARGE_PER_BLOCK_PLACE = 3;
    private static final int CHARGE_PER_DAMAGE_HIT = 5;

    /**
     * Charging expires 4 ticks after the last charging update; the client resends it every tick
     * while held.
     */
    private static final int CHARGING_GRACE_TICKS = 4;
    private static final String LOCK_KEY = "slash_step";

    private SlashStepEvents() {
    }

    public static void handleActivate(ServerPlayer sp) {
        if (SwordEvasiveDodgeEvents.isOperationLocked(sp)) {
            return;
        }
        if (AttachmentLockUtil.isLocked(sp, LOCK_KEY)) {
            return;
        }
        if (!hasSlashStepSwordInHand(sp)) {
            return;
        }

        // For example, activating at game time 1000 sets a deadline of 1200, so isActive is true
        // from 1000 through 1199.
        long now = sp.m_284548_().m_46467_();
        boolean axeMode = isSlashStepAxe(sp);

        long activeUntil = now + ACTIVE_TICKS;
        sp.getPersistentData().m_128356_(KEY_ACTIVE_UNTIL, activeUntil);
        // The axe flag is captured now, so swapping items later does not change the damage
        // multipliers.
        sp.getPersistentData().m_128379_(KEY_ACTIVE_AXE_MODE, axeMode);

        setUltimateCharge(sp, 0);

        // Any existing instance is removed first, so the fresh 200-tick instance takes its place.
        sp.m_21195_(ModEffects.SLASH_STEP.get());
        sp.m_7292_(new MobEffectInstance(ModEffects.SLASH_STEP.get(), ACTIVE_TICKS, 0, false, true, true));
        AttachmentLockUtil.lockFor(sp, LOCK_KEY, ACTIVE_TICKS);
    }

    /**
     * The dodge lock, a missing item and a false charging flag all clear both charging fields,
     * ending charging at once.
     */
    public static void handleChargeState(ServerPlayer sp, boolean charging) {
        if (SwordEvasiveDodgeEvents.isOperationLocked(sp)) {
            sp.getPersistentData().m_128356_(KEY_CHARGING_UNTIL, 0L);
            sp.getPersistentData().m_128379_(KEY_CHARGING_AXE_MODE, false);
            return;
        }
        if (!hasSlashStepSwordInHand(sp)) {
            sp.getPersistentData().m_128356_(KEY_CHARGING_UNTIL, 0L);
            sp.getPersistentData().m_128379_(KEY_CHARGING_AXE_MODE, false);
            return;
        }

        if (!charging) {
            sp.getPersistentData().m_128356_(KEY_CHARGING_UNTIL, 0L);
            sp.getPersistentData().m_128379_(KEY_CHARGING_AXE_MODE, false);
            return;
        }

        long now = sp.m_284548_().m_46467_();
        // An update at tick 500 keeps charging until tick 504, so it lapses four ticks after
        // updates stop.
        sp.getPersistentData().m_128356_(KEY_CHARGING_UNTIL, now + CHARGING_GRACE_TICKS);
        sp.getPersistentData().m_128379_(KEY_CHARGING_AXE_MODE, isSlashStepAxe(sp));
    }

    /* ================= 伤害处理（集中入口） ================= */

    @SubscribeEvent
    public static void onLivingIncomingDamage(LivingHurtEvent event) {
        // Charge depends on the item held now, while the multiplier depends on the stored active
        // state. For example, 10 damage becomes 25 in axe mode or 18 otherwise.
        if (event.getSource().m_7639_() instanceof ServerPlayer attacker) {
            if (event.getAmount() > 0.0F && hasSlashStepSwordInHand(attacker)) {
                addUltimateCharge(attacker, CHARGE_PER_DAMAGE_HIT);
            }

            if (isActive(attacker)) {
                event.setAmount(event.getAmount() * (isAxeMode(attacker) ? 2.5F : 1.8F));
            }
        }

        // Runs after the attacker scaling, so both stack. Charging takes precedence over active:
        // charging raises damage taken by 2.0 or 1.6, while active lowers it by 0.6 or 0.8. For
        // example, 18 against a charging axe holder becomes 36.
        if (event.getEntity() instanceof ServerPlayer target) {
            if (isCharging(target)) {
                event.setAmount(event.getAmount() * (isChargingAxeMode(target) ? 2.0F : 1.6F));
            } else if (isActive(target)) {
                event.setAmount(event.getAmount() * (isAxeMode(target) ? 0.6F : 0.8F));
            }
        }
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer sp)) {
            return;
        }
        if (!hasSlashStepSwordInHand(sp)) {
            return;
        }
        addUltimateCharge(sp, CHARGE_PER_BLOCK_BREAK);
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) {
            return;
        }
        if (!hasSlashStepSwordInHand(sp)) {
            return;
        }
        addUltimateCharge(sp, CHARGE_PER_BLOCK_PLACE);
    }

    private static boolean isActive(ServerPlayer sp) {
        long now = sp.m_284548_().m_46467_();
        return now < sp.getPersistentData().m_128454_(KEY_ACTIVE_UNTIL);
    }

    private static boolean isCharging(ServerPlayer sp) {
        long now = sp.m_284548_().m_46467_();
        return now < sp.getPersistentData().m_128454_(KEY_CHARGING_UNTIL);
    }

    private static boolean isAxeMode(ServerPlayer sp) {
        return sp.getPersistentData().m_128471_(KEY_ACTIVE_AXE_MODE);
    }

    private static boolean isChargingAxeMode(ServerPlayer sp) {
        return sp.getPersistentData().m_128471_(KEY_CHARGING_AXE_MODE);
    }

    public static int getUltimateCharge(ServerPlayer sp) {
        int charge = sp.getPersistentData().m_128451_(KEY_ULTIMATE_CHARGE);
        return Math.max(0, Math.min(ULTIMATE_MAX_CHARGE, charge));
    }

    public static int getUltimateMaxCharge() {
        return ULTIMATE_MAX_CHARGE;
    }

    /**
     * Charge is clamped to 100, so this is true only at exactly 100.
     */
    public static boolean isUltimateReady(ServerPlayer sp) {
        return getUltimateCharge(sp) >= ULTIMATE_MAX_CHARGE;
    }

    private static void setUltimateCharge(ServerPlayer sp, int value) {
        sp.getPersistentData().m_128405_(KEY_ULTIMATE_CHARGE, Math.max(0, Math.min(ULTIMATE_MAX_CHARGE, value)));
    }

    /**
     * Non-positive amounts are ignored, so event handlers can only raise charge.
     */
    private static void addUltimateCharge(ServerPlayer sp, int amount) {
        if (amount <= 0) {
            return;
        }
        setUltimateCharge(sp, getUltimateCharge(sp) + amount);
    }

    /* ================= 内部工具 ================= */

    private static boolean hasSlashStepSwordInHand(Player player) {
        return SwordAttachmentUtil.hasSlashStep(player.m_21205_()) || SwordAttachmentUtil.hasSlashStep(player.m_21206_());
    }

    /**
     * The main stack decides first: if it has slash step, its item type is used even when the off
     * stack is an axe.
     */
    private static boolean isSlashStepAxe(Player player) {
        ItemStack main = player.m_21205_();
        if (SwordAttachmentUtil.hasSlashStep(main)) {
            return main.m_41720_() instanceof AxeItem;
        }
        ItemStack off = player.m_21206_();
        if (SwordAttachmentUtil.hasSlashStep(off)) {
            return off.m_41720_() instanceof AxeItem;
        }
        return false;
    }
}
