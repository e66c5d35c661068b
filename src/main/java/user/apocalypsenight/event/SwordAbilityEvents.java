/*
 * Runs a leap-slash attack for a player holding an item that SwordAttachmentUtil reports as having
 * leap slash. handleLeapSlashRequest checks the gates, ray-casts along the view to pick a landing
 * spot, searches near it for standable ground, and records a LeapState in LEAPING. onPlayerTick
 * then moves the player along a parabolic arc, one step per server player tick. On the final step
 * the entry is removed and doLeapBlast applies the cooldown, lock and slowness, plays effects, and
 * deals area damage with knockback to non-friendly living entities. Axes leap farther and slower
 * than swords, hit harder and cool down longer.
 */
package user.apocalypsenight.event;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import user.apocalypsenight.entity.PalBaseEntity;
import user.apocalypsenight.util.AttachmentAbilityCooldownUtil;
import user.apocalypsenight.util.AttachmentLockUtil;
import user.apocalypsenight.util.GuildUtil;
import user.apocalypsenight.util.SwordAttachmentUtil;

@Mod.EventBusSubscriber(modid = "apocalypse_night")
public final class SwordAbilityEvents {
    /**
     * Leap lengths in ticks; with one step per player tick, a sword leap lands after 13 ticks and
     * an axe leap after 30.
     */
    private static final int LEAP_DURATION_SWORD_TICKS = 13;
    private static final int LEAP_DURATION_AXE_TICKS = 30;
    /**
     * Ray length in blocks for swords; axes use 32, set in getLeapDistance.
     */
    private static final double LEAP_DISTANCE = 20.0;
    /**
     * Extra height above the straight start-to-target line at the midpoint of the leap, where the
     * arc peaks.
     */
    private static final double LEAP_ARC_HEIGHT = 3.2;
    private static final double LEAP_BLAST_RADIUS = 2.0;
    private static final float LEAP_BASE_DAMAGE_SWORD = 10.0F;
    private static final float LEAP_BASE_DAMAGE_AXE = 20.0F;
    private static final int LEAP_COOLDOWN_SWORD_TICKS = 40;
    private static final int LEAP_COOLDOWN_AXE_TICKS = 60;
    /**
     * One key serves both the cooldown and the lock that doLeapBlast starts and
     * handleLeapSlashRequest checks.
     */
    private static final String LOCK_KEY = "leap_slash";

    /**
     * Active leaps keyed by player UUID; an entry lives from the request until landing or until
     * the player fails the per-tick check.
     */
    private static final Map<UUID, LeapState> LEAPING = new HashMap<>();

    private SwordAbilityEvents() {
    }

    public static void handleLeapSlashRequest(ServerPlayer sp) {
        // The cooldown and lock only start on landing, so while a leap is in flight this map entry
        // is what rejects repeated requests.
        if (LEAPING.containsKey(sp.m_20148_())) return;
        if (SwordEvasiveDodgeEvents.isOperationLocked(sp)) return;
        if (AttachmentLockUtil.isLocked(sp, LOCK_KEY)) return;
        if (AttachmentAbilityCooldownUtil.isCoolingDown(sp, LOCK_KEY)) return;
        if (!hasLeapSlashSwordInHand(sp)) return;

        Vec3 eye = sp.m_146892_();
        Vec3 look = sp.m_20154_().m_82541_();
        double leapDistance = getLeapDistance(sp);
        int leapDurationTicks = getLeapDurationTicks(sp);
        // Target, distance, duration and mode are all fixed here, so switching weapons mid-leap
        // changes none of them.
        Vec3 target = resolveLeapTarget(sp, eye, look, leapDistance);
        boolean axeMode = isLeapAxe(sp);
        // Stored with tick 0; the first movement happens on the next END-phase player tick.
        LEAPING.put(sp.m_20148_(), new LeapState(sp.m_20182_(), target, 0, leapDurationTicks, axeMode));
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer sp)) return;
        if (sp.m_9236_().f_46443_) return;

        LeapState state = LEAPING.get(sp.m_20148_());
        if (state == null) return;

        // If this check on sp fails, the leap is dropped without a blast, so no cooldown, lock or
        // slowness is applied.
        if (!sp.m_6084_()) {
            LEAPING.remove(sp.m_20148_());
            return;
        }

        int nextTick = state.tick() + 1;
        // t is progress from 0 to 1; for a 13-tick sword leap the first step gives t = 1/13 ≈
        // 0.077.
        double t = Mth.m_14008_(nextTick / (double) state.durationTicks(), 0.0, 1.0);
        Vec3 base = state.start().m_165921_(state.target(), t);
        // The parabola 4h·t·(1−t) is zero at both ends and 3.2 at t = 0.5; at t ≈ 0.077 it gives
        // 12.8 × 0.077 × 0.923 ≈ 0.91 blocks.
        double arc = 4.0 * LEAP_ARC_HEIGHT * t * (1.0 - t);
        Vec3 pos = new Vec3(base.f_82479_, base.f_82480_ + arc, base.f_82481_);

        // The position is set directly each tick and velocity is zeroed, so gravity and input do
        // not bend the path; f_19789_ is also reset to zero on every step.
        sp.m_6021_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        sp.m_20256_(Vec3.f_82478_);
        sp.f_19789_ = 0.0F;

        // At t = 1 the arc is zero and the player stands exactly on the target, which is also the
        // blast centre.
        if (t >= 1.0) {
            LEAPING.remove(sp.m_20148_());
            doLeapBlast(sp, state.target(), state.axeMode());
            return;
        }
        // LeapState is immutable, so progress is kept by replacing the entry with tick + 1.
        LEAPING.put(sp.m_20148_(),
                new LeapState(state.start(), state.target(), nextTick, state.durationTicks(), state.axeMode()));
    }

    private static Vec3 resolveLeapTarget(ServerPlayer sp, Vec3 eye, Vec3 look, double leapDistance) {
        Vec3 end = eye.m_82549_(look.m_82490_(leapDistance));
        // The ray is tested against block collision shapes and ignores fluids.
        BlockHitResult hit = sp.m_9236_().m_45547_(
                new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, sp));
        Vec3 base;
        if (hit.m_6662_() == HitResult.Type.BLOCK) {
            double hitDistSqr = hit.m_82450_().m_82557_(eye);
            // A wall closer than 1.5 blocks keeps the destination at the player's own position;
            // a farther hit is pulled back 0.35 blocks along the face normal so the
            // player lands in front of it.
            if (hitDistSqr > 1.5 * 1.5) {
                Vec3 n = Vec3.m_82528_(hit.m_82434_().m_122436_());
                base = hit.m_82450_().m_82549_(n.m_82490_(0.35));
            } else {
                base = eye;
            }
        } else {
            base = end;
        }

        // Convert eye-level destination to feet-position and search for a safe floor nearby.
        Vec3 feet = new Vec3(base.f_82479_, base.f_82480_ - sp.m_20192_(), base.f_82481_);
        return adjustToSafeFeetPos(sp, feet);
    }

    private static Vec3 adjustToSafeFeetPos(ServerPlayer sp, Vec3 desiredFeet) {
        // Scans eight heights from three above to four below the desired block, top first, so the
        // highest standable spot wins; for a desired y of 64 it tries 67 down to 60.
        BlockPos desired = BlockPos.m_274446_(desiredFeet);
        for (int dy = 3; dy >= -4; dy--) {
            BlockPos feetPos = desired.m_7918_(0, dy, 0);
            BlockPos headPos = feetPos.m_7494_();
            BlockPos floorPos = feetPos.m_7495_();
            BlockState feet = sp.m_9236_().m_8055_(feetPos);
            BlockState head = sp.m_9236_().m_8055_(headPos);
            BlockState floor = sp.m_9236_().m_8055_(floorPos);
            // Standable means empty collision shapes at feet and head, and a non-empty shape in
            // the block directly below.
            boolean emptyBody = feet.m_60812_(sp.m_9236_(), feetPos).m_83281_()
                    && head.m_60812_(sp.m_9236_(), headPos).m_83281_();
            boolean stableFloor = !floor.m_60812_(sp.m_9236_(), floorPos).m_83281_();
            if (emptyBody && stableFloor) {
                // The result is centred horizontally on the block, so the player stands in the
                // middle of the floor block.
                return new Vec3(feetPos.m_123341_() + 0.5, feetPos.m_123342_(), feetPos.m_123343_() + 0.5);
            }
        }
        // Fallback: one block above the desired position.
        return new Vec3(desired.m_123341_() + 0.5, desired.m_123342_() + 1.0, desired.m_123343_() + 0.5);
    }

    private static double getLeapDistance(ServerPlayer sp) {
        // Distance, duration and mode all follow the item chosen by getLeapSourceWeapon, so an axe
        // counts only when it is the item carrying leap slash.
        ItemStack src = getLeapSourceWeapon(sp);
        if (!src.m_41619_()) {
            return src.m_41720_() instanceof AxeItem ? 32.0 : LEAP_DISTANCE;
        }
        return LEAP_DISTANCE;
    }

    private static int getLeapDurationTicks(ServerPlayer sp) {
        ItemStack src = getLeapSourceWeapon(sp);
        if (!src.m_41619_() && src.m_41720_() instanceof AxeItem) {
            return LEAP_DURATION_AXE_TICKS;
        }
        return LEAP_DURATION_SWORD_TICKS;
    }

    private static ItemStack getLeapSourceWeapon(ServerPlayer sp) {
        ItemStack main = sp.m_21205_();
        // The main hand is checked first; with leap slash in both hands, the main-hand item
        // decides sword or axe mode, and with neither the empty stack is returned.
        if (SwordAttachmentUtil.hasLeapSlash(main)) {
            return main;
        }
        ItemStack off = sp.m_21206_();
        if (SwordAttachmentUtil.hasLeapSlash(off)) {
            return off;
        }
        return ItemStack.f_41583_;
    }

    private static void doLeapBlast(ServerPlayer sp, Vec3 center, boolean axeMode) {
        ServerLevel level = sp.m_284548_();
        // Cooldown and lock share one length: 40 ticks for swords and 60 for axes.
        int cooldownTicks = axeMode ? LEAP_COOLDOWN_AXE_TICKS : LEAP_COOLDOWN_SWORD_TICKS;
        AttachmentAbilityCooldownUtil.start(sp, LOCK_KEY, cooldownTicks);
        AttachmentLockUtil.lockFor(sp, LOCK_KEY, cooldownTicks);
        // Slowness V (amplifier 4) slows the player heavily, but does not stop them, until 5 ticks
        // after the cooldown ends.
        sp.m_7292_(new MobEffectInstance(MobEffects.f_19597_, cooldownTicks + 5, 4, false, false, true));

        level.m_8767_(ParticleTypes.f_123813_, center.f_82479_, center.f_82480_ + 0.1, center.f_82481_, 1, 0.0, 0.0,
                0.0, 0.0);
        level.m_8767_(ParticleTypes.f_123766_, center.f_82479_, center.f_82480_ + 0.15, center.f_82481_, 12, 0.6, 0.1,
                0.6, 0.0);
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11913_,
                SoundSource.PLAYERS, 0.8F, 1.1F);

        float damage = computeBlastDamage(sp, axeMode);
        DamageSource src = sp.m_269291_().m_269075_(sp);
        // A cube 4 blocks on each side, centred on the landing point.
        AABB box = new AABB(center, center).m_82400_(LEAP_BLAST_RADIUS);
        // The caster and friendly targets are skipped; every other living entity in the box takes
        // the same damage.
        for (LivingEntity target : level.m_6443_(LivingEntity.class, box, LivingEntity::m_6084_)) {
            if (target == sp || isFriendlyTarget(sp, target)) {
                continue;
            }
            target.m_6469_(src, damage);
            Vec3 push = target.m_20182_().m_82546_(center);
            // An entity almost exactly at the centre gets no knockback, because its push direction
            // is close to zero.
            if (push.m_82556_() > 1.0E-4) {
                // The knockback is 0.75 along the direction away from the centre plus a fixed 0.24
                // upward, so a target above or below the centre is also pushed along that
                // vertical.
                Vec3 kb = push.m_82541_().m_82490_(0.75).m_82520_(0.0, 0.24, 0.0);
                target.m_5997_(kb.f_82479_, kb.f_82480_, kb.f_82481_);
            }
        }
    }

    /**
     * Attack values below 1 count as 1, and each point above 1 adds 2. Example: sword base 10 with
     * attack 6 gives 10 + 10 = 20, and Strength I adds 4 more, for 24. The result is
     * never less than the base.
     */
    private static float computeBlastDamage(ServerPlayer sp, boolean axeMode) {
        float baseDamage = axeMode ? LEAP_BASE_DAMAGE_AXE : LEAP_BASE_DAMAGE_SWORD;
        double attack = Math.max(1.0, sp.m_21133_(Attributes.f_22281_));
        float damage = baseDamage + (float) (Math.max(0.0, attack - 1.0) * 2.0);
        MobEffectInstance strength = sp.m_21124_(MobEffects.f_19600_);
        if (strength != null) {
            // The amplifier is 0 for Strength I, so each effect level adds 4.
            damage += 4.0F * (strength.m_19564_() + 1);
        }
        return Math.max(baseDamage, damage);
    }

    private static boolean isLeapAxe(ServerPlayer sp) {
        ItemStack src = getLeapSourceWeapon(sp);
        return !src.m_41619_() && src.m_41720_() instanceof AxeItem;
    }

    private static boolean hasLeapSlashSwordInHand(ServerPlayer sp) {
        return SwordAttachmentUtil.hasLeapSlash(sp.m_21205_())
                || SwordAttachmentUtil.hasLeapSlash(sp.m_21206_());
    }

    private static boolean isFriendlyTarget(ServerPlayer attacker, LivingEntity target) {
        if (target instanceof Player playerTarget) {
            // A player is friendly if it is the attacker or shares the attacker's guild.
            if (playerTarget.m_20148_().equals(attacker.m_20148_())) {
                return true;
            }
            return GuildUtil.sameGuild(attacker, playerTarget);
        }
        if (target instanceof PalBaseEntity pal) {
            // A PalBaseEntity is friendly if the attacker owns it or its owner is an online player
            // in the attacker's guild; an owner missing from the server's player list gets no
            // guild check.
            Optional<UUID> ownerId = pal.getOwnerUUID();
            if (ownerId.isPresent()) {
                if (ownerId.get().equals(attacker.m_20148_())) {
                    return true;
                }
                ServerPlayer ownerPlayer = attacker.m_284548_().m_7654_().m_6846_().m_11259_(ownerId.get());
                if (ownerPlayer != null && GuildUtil.sameGuild(attacker, ownerPlayer)) {
                    return true;
                }
            }
        }
        // Every target not ruled friendly above, including unowned pals, falls back to m_7307_,
        // checked in both directions.
        return attacker.m_7307_(target) || target.m_7307_(attacker);
    }

    /**
     * One leap in progress: start, target, duration and mode are fixed, and tick counts the steps
     * already taken.
     */
    private record LeapState(Vec3 start, Vec3 target, int tick, int durationTicks, boolean axeMode) {
    }
}
