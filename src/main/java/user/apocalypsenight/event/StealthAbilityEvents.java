/*
 * Runs a three-mode stealth ability kit (action, attack, ultimate) for server players whose
 * "stealth" ability is active in PlayerAbilityUtil. The request handlers store absolute end times
 * in the player's persistent data, and every other method decides whether a mode is running by
 * comparing those end times with the level clock. onPlayerTick applies or clears speed modifiers
 * and the hide tag every tick. When the ultimate has run out, it detonates the marks that were
 * stored while the ultimate ran. Breaking blocks, placing blocks and landing hits earn ultimate
 * points. While action or ultimate runs, damage dealt is set to zero and block and interaction
 * events are cancelled.
 */
package user.apocalypsenight.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import user.apocalypsenight.util.AbilityActivationLockUtil;
import user.apocalypsenight.util.AttachmentAbilityCooldownUtil;
import user.apocalypsenight.util.AttributeCompat;
import user.apocalypsenight.util.PlayerAbilityUtil;

@Mod.EventBusSubscriber(modid = "apocalypse_night")
public final class StealthAbilityEvents {
    /**
     * Added to a player on each tick while any mode runs, and tested with m_20137_ in onPlayerTick
     * to decide whether that player's m_6842_ state should be reset.
     */
    public static final String RENDER_HIDE_TAG = "apocalypse_night_full_stealth_hide";
    /**
     * The three UNTIL keys hold absolute end times on the same clock as now. Zero or any past
     * value reads as inactive because remaining clamps at zero.
     */
    private static final String KEY_ACTION_UNTIL = "apocalypse_night_stealth_action_until";
    private static final String KEY_ATTACK_UNTIL = "apocalypse_night_stealth_attack_until";
    private static final String KEY_ULTIMATE_UNTIL = "apocalypse_night_stealth_ultimate_until";
    private static final String KEY_ULTIMATE_POINTS = "apocalypse_night_stealth_ultimate_points";

    /**
     * Durations in ticks: 140 for action, 40 for attack and 120 for ultimate.
     */
    private static final int ACTION_TICKS = 20 * 7;
    private static final int ATTACK_TICKS = 20 * 2;
    private static final int ULTIMATE_TICKS = 20 * 6;
    /**
     * Cooldowns of 600 and 400 ticks start at activation, so they include the active window.
     */
    private static final int ACTION_COOLDOWN_TICKS = 20 * 30;
    private static final int ATTACK_COOLDOWN_TICKS = 20 * 20;
    /**
     * Points are capped at 150. A hit earns 3, so 50 hits fill the bar; a break or place earns 1,
     * so that takes 150 of them.
     */
    private static final int ULTIMATE_MAX_POINTS = 150;
    private static final int ULTIMATE_MAX_MARKS = 7;
    private static final int POINTS_BREAK = 1;
    private static final int POINTS_PLACE = 1;
    private static final int POINTS_HIT = 3;

    /**
     * Fixed ids let applyOrRemoveSpeed find and replace its own modifier each tick instead of
     * stacking a new one.
     */
    private static final ResourceLocation ACTION_SPEED_ID =
            Objects.requireNonNull(ResourceLocation.m_135820_("apocalypse_night:stealth_action_speed"));
    private static final ResourceLocation ATTACK_SPEED_ID =
            Objects.requireNonNull(ResourceLocation.m_135820_("apocalypse_night:stealth_attack_speed"));

    /**
     * Marks per player UUID, kept only in this static map and not in persistent data.
     * addUltimateMark caps each list at ULTIMATE_MAX_MARKS.
     */
    private static final Map<UUID, List<Vec3>> ULTIMATE_MARKS = new HashMap<>();

    private StealthAbilityEvents() {}

    /**
     * The checks run in order: stealth active, no global lock, no mode running, no cooldown. A
     * failed check returns silently. On success it records the end time, then starts the cooldown
     * and the global lock.
     */
    public static void handleStealthActionRequest(ServerPlayer sp) {
        if (!hasStealthWeaponInHand(sp)) return;
        if (AbilityActivationLockUtil.isLocked(sp)) return;
        if (isAnyStealthActive(sp)) return;
        if (AttachmentAbilityCooldownUtil.isCoolingDown(sp, "stealth_action")) return;

        long now = sp.m_284548_().m_46467_();
        sp.getPersistentData().m_128356_(KEY_ACTION_UNTIL, now + ACTION_TICKS);
        AttachmentAbilityCooldownUtil.start(sp, "stealth_action", ACTION_COOLDOWN_TICKS);
        AbilityActivationLockUtil.startGlobalLock(sp);
    }

    /**
     * Follows the same path as the action request, but with the 40-tick window and the 400-tick
     * cooldown under "stealth_attack".
     */
    public static void handleStealthAttackRequest(ServerPlayer sp) {
        if (!hasStealthWeaponInHand(sp)) return;
        if (AbilityActivationLockUtil.isLocked(sp)) return;
        if (isAnyStealthActive(sp)) return;
        if (AttachmentAbilityCooldownUtil.isCoolingDown(sp, "stealth_attack")) return;

        long now = sp.m_284548_().m_46467_();
        sp.getPersistentData().m_128356_(KEY_ATTACK_UNTIL, now + ATTACK_TICKS);
        AttachmentAbilityCooldownUtil.start(sp, "stealth_attack", ATTACK_COOLDOWN_TICKS);
        AbilityActivationLockUtil.startGlobalLock(sp);
    }

    /**
     * While the ultimate runs, each press only adds a mark, which bypasses the lock check.
     * Otherwise activation needs no lock, no action or attack mode and a full 150 points. It has
     * no cooldown of its own.
     */
    public static void handleStealthUltimateKeyRequest(ServerPlayer sp) {
        if (!hasStealthWeaponInHand(sp)) return;
        long now = sp.m_284548_().m_46467_();

        if (isUltimateActive(sp)) {
            addUltimateMark(sp);
            return;
        }
        if (AbilityActivationLockUtil.isLocked(sp)) return;
        if (isActionActive(sp) || isAttackActive(sp)) return;
        if (getUltimatePoints(sp) < ULTIMATE_MAX_POINTS) return;

        // Activation spends all points and drops any leftover marks. It then stores the first mark
        // from the value of m_20182_, so at most six more presses can add marks.
        sp.getPersistentData().m_128356_(KEY_ULTIMATE_UNTIL, now + ULTIMATE_TICKS);
        setUltimatePoints(sp, 0);
        ULTIMATE_MARKS.remove(sp.m_20148_());
        addUltimateMark(sp);
        AbilityActivationLockUtil.startGlobalLock(sp);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Works only in the END phase, only for ServerPlayer, and skips when the level's f_46443_
        // flag is set.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer sp)) return;
        if (sp.m_9236_().f_46443_) return;

        boolean action = isActionActive(sp);
        boolean attack = isAttackActive(sp);
        boolean ultimate = isUltimateActive(sp);
        boolean hidden = action || attack || ultimate;

        // Passing null removes the modifier, and the method runs each tick, so the 0.50
        // MULTIPLY_TOTAL boost is gone on the first tick after its window ends.
        applyOrRemoveSpeed(sp, ACTION_SPEED_ID, action ? 0.50D : null);
        applyOrRemoveSpeed(sp, ATTACK_SPEED_ID, attack ? 0.50D : null);

        // Untagged players never enter the else branch, so their m_6842_ state is left alone.
        // Tagged players get it reset to whether they carry MobEffects.f_19609_.
        if (hidden) {
            sp.m_6842_(true);
            sp.m_20049_(RENDER_HIDE_TAG);
            sp.m_6858_(false);
        } else if (sp.m_20137_(RENDER_HIDE_TAG)) {
            sp.m_6842_(sp.m_21023_(MobEffects.f_19609_));
        }
        // Runs on every tick of action or ultimate, but not during attack mode.
        if (action || ultimate) {
            sp.m_5810_();
        }

        // Once the ultimate has run out, detonate the stored marks and clear the end time
        if (!ultimate) {
            long now = sp.m_284548_().m_46467_();
            long until = sp.getPersistentData().m_128454_(KEY_ULTIMATE_UNTIL);
            // The until > 0 check separates "never set or already cleared" from "expired". Writing
            // 0 afterwards makes the explosions fire once. Example: activation at 1000 stores
            // 1120; at tick 1120 the remaining time is 0, so the marks detonate and 0 is stored.
            if (until > 0L && now >= until) {
                triggerUltimateExplosions(sp);
                sp.getPersistentData().m_128356_(KEY_ULTIMATE_UNTIL, 0L);
            }
        }
    }

    @SubscribeEvent
    public static void onLivingIncomingDamage(LivingHurtEvent event) {
        // Any positive hit earns points even during action mode, because only a running ultimate
        // blocks addUltimatePoints. Damage is zeroed during action or ultimate, but attack mode
        // leaves it unchanged.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer attacker)) return;
        if (!hasStealthWeaponInHand(attacker)) return;
        if (event.getAmount() > 0) {
            addUltimatePoints(attacker, POINTS_HIT);
        }
        if (isActionActive(attacker) || isUltimateActive(attacker)) {
            event.setAmount(0.0F);
        }
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer sp)) return;
        if (!hasStealthWeaponInHand(sp)) return;
        // A cancelled break earns no points, because the method returns before adding them.
        if (isActionActive(sp) || isUltimateActive(sp)) {
            event.setCanceled(true);
            return;
        }
        addUltimatePoints(sp, POINTS_BREAK);
    }

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (!hasStealthWeaponInHand(sp)) return;
        if (isActionActive(sp) || isUltimateActive(sp)) {
            event.setCanceled(true);
            return;
        }
        addUltimatePoints(sp, POINTS_PLACE);
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (!hasStealthWeaponInHand(sp)) return;
        // Interactions are only blocked here and earn no points.
        if (isActionActive(sp) || isUltimateActive(sp)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (!hasStealthWeaponInHand(sp)) return;
        if (isActionActive(sp) || isUltimateActive(sp)) {
            event.setCanceled(true);
        }
    }

    public static long getActionRemainingTicks(ServerPlayer sp) {
        // Returns the end time minus now, clamped at zero, so a missing or old end time gives 0.
        return remaining(sp.getPersistentData().m_128454_(KEY_ACTION_UNTIL), sp.m_284548_().m_46467_());
    }

    public static long getAttackRemainingTicks(ServerPlayer sp) {
        return remaining(sp.getPersistentData().m_128454_(KEY_ATTACK_UNTIL), sp.m_284548_().m_46467_());
    }

    public static long getUltimateRemainingTicks(ServerPlayer sp) {
        return remaining(sp.getPersistentData().m_128454_(KEY_ULTIMATE_UNTIL), sp.m_284548_().m_46467_());
    }

    public static int getUltimatePoints(ServerPlayer sp) {
        // Clamped to 0..150 on read as well as on write.
        int value = sp.getPersistentData().m_128451_(KEY_ULTIMATE_POINTS);
        return Math.max(0, Math.min(ULTIMATE_MAX_POINTS, value));
    }

    public static int getUltimateMaxPoints() {
        return ULTIMATE_MAX_POINTS;
    }

    /**
     * Accepts negative values and also works during the ultimate, unlike addUltimatePoints. The
     * result is clamped: 140 + 20 gives 150, and 10 - 30 gives 0.
     */
    public static int addUltimatePointsByCommand(ServerPlayer sp, int add) {
        if (add == 0) return getUltimatePoints(sp);
        setUltimatePoints(sp, getUltimatePoints(sp) + add);
        return getUltimatePoints(sp);
    }

    public static boolean isMovementOnlyMode(ServerPlayer sp) {
        // Uses the same condition that the event handlers use to zero damage and cancel events.
        return isActionActive(sp) || isUltimateActive(sp);
    }

    public static boolean isUltimateActive(ServerPlayer sp) {
        return getUltimateRemainingTicks(sp) > 0L;
    }

    private static boolean isActionActive(ServerPlayer sp) {
        return getActionRemainingTicks(sp) > 0L;
    }

    private static boolean isAttackActive(ServerPlayer sp) {
        return getAttackRemainingTicks(sp) > 0L;
    }

    private static boolean isAnyStealthActive(ServerPlayer sp) {
        return isActionActive(sp) || isAttackActive(sp) || isUltimateActive(sp);
    }

    /**
     * Delegates to the "stealth" ability flag in PlayerAbilityUtil, with no check of its own.
     */
    private static boolean hasStealthWeaponInHand(ServerPlayer sp) {
        return PlayerAbilityUtil.isActive(sp, "stealth");
    }

    private static void applyOrRemoveSpeed(ServerPlayer sp, ResourceLocation id, Double amount) {
        AttributeInstance attr = sp.m_21051_(Attributes.f_22279_);
        if (attr == null) return;
        // Any existing modifier with this id is removed first, so at most one exists per id. If
        // m_21051_ returns null, nothing happens.
        if (AttributeCompat.getModifier(attr, id) != null) {
            AttributeCompat.removeModifier(attr, id);
        }
        if (amount != null) {
            attr.m_22118_(AttributeCompat.modifier(id, amount, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    private static long remaining(long until, long now) {
        return Math.max(0L, until - now);
    }

    private static void addUltimatePoints(ServerPlayer sp, int add) {
        // Ignores non-positive amounts and ignores gains during the ultimate, so the bar cannot
        // refill while points are being spent.
        if (add <= 0) return;
        if (isUltimateActive(sp)) return;
        setUltimatePoints(sp, getUltimatePoints(sp) + add);
    }

    private static void setUltimatePoints(ServerPlayer sp, int points) {
        sp.getPersistentData().m_128405_(KEY_ULTIMATE_POINTS, Math.max(0, Math.min(ULTIMATE_MAX_POINTS, points)));
    }

    private static void addUltimateMark(ServerPlayer sp) {
        List<Vec3> marks = ULTIMATE_MARKS.computeIfAbsent(sp.m_20148_(), key -> new ArrayList<>());
        // Presses beyond seven are ignored. computeIfAbsent creates the list on the first mark.
        if (marks.size() >= ULTIMATE_MAX_MARKS) return;
        marks.add(sp.m_20182_());
    }

    private static void triggerUltimateExplosions(ServerPlayer sp) {
        ServerLevel level = sp.m_284548_();
        // The map entry is removed before use, so the same marks cannot detonate twice.
        List<Vec3> marks = ULTIMATE_MARKS.remove(sp.m_20148_());
        if (marks == null || marks.isEmpty()) return;

        for (Vec3 pos : marks) {
            level.m_8767_(ParticleTypes.f_123813_, pos.f_82479_, pos.f_82480_ + 0.2D, pos.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 0.8F, 1.0F);

            // For each mark, a box is built around the mark's BlockPos and grown with
            // m_82400_(2.0). Each matching living entity except the player takes 9.0 damage. An
            // entity inside several boxes is hit once per mark.
            AABB box = new AABB(BlockPos.m_274446_(pos)).m_82400_(2.0D);
            for (LivingEntity target : level.m_6443_(LivingEntity.class, box, LivingEntity::m_6084_)) {
                if (target == sp) continue;
                target.m_6469_(sp.m_269291_().m_269075_(sp), 9.0F);
            }
        }
    }
}
