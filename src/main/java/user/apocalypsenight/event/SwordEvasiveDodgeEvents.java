/*
 * Runs a server-side evasive dodge. A request picks a safe landing spot up to 7 blocks ahead and
 * records a per-player state. For 14 ticks the player tick teleports the player along a straight
 * line raised by a parabolic hop, then pins them at the target in a forced swimming pose until
 * tick 60. Incoming damage is zeroed for the first 40 ticks, and damage the dodger deals is zeroed
 * from the end of travel until the pose ends. isOperationLocked exposes that same window so the
 * dual-slash ability can refuse to start during it.
 */
package user.apocalypsenight.event;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import user.apocalypsenight.network.ModNetworking;
import user.apocalypsenight.network.S2C_EvasiveDodgeVisual;
import user.apocalypsenight.util.AttachmentLockUtil;
import user.apocalypsenight.util.SwordAttachmentUtil;

@Mod.EventBusSubscriber(modid = "apocalypse_night")
public final class SwordEvasiveDodgeEvents {
    /**
     * All phase ends are measured from the request tick: travel ends at +14, invulnerability at
     * +40, the pose at +60.
     */
    private static final int DODGE_TRAVEL_TICKS = 14;
    private static final int DODGE_SWIM_TICKS = 60;
    private static final int DODGE_INVULN_TICKS = 40;
    private static final int DODGE_COOLDOWN_AFTER_SWIM = 60;
    private static final double DODGE_DISTANCE = 7.0D;
    private static final double DODGE_ARC_HEIGHT = 1.0D;
    private static final String LOCK_KEY = "evasive_dodge";

    /**
     * An entry exists from the request until the tick handler sees the pose end or the player die;
     * it lives only in memory.
     */
    private static final Map<UUID, DodgeState> DODGING = new HashMap<>();

    private SwordEvasiveDodgeEvents() {}

    public static void handleEvasiveDodgeRequest(ServerPlayer sp) {
        // Only one dodge per player can run at a time.
        if (DODGING.containsKey(sp.m_20148_())) return;
        if (AttachmentLockUtil.isLocked(sp, LOCK_KEY)) return;
        if (!hasEvasiveDodgeWeaponInHand(sp)) return;

        long now = sp.m_284548_().m_46467_();
        Vec3 start = sp.m_20182_();
        Vec3 target = resolveDodgeTarget(sp);
        DODGING.put(sp.m_20148_(), new DodgeState(start, target, 0, now + DODGE_TRAVEL_TICKS, now + DODGE_SWIM_TICKS, now + DODGE_INVULN_TICKS));
        sp.setForcedPose(Pose.SWIMMING);
        ModNetworking.sendToPlayer(sp, new S2C_EvasiveDodgeVisual(true));
        // The lock lasts 60 + 60 = 120 ticks from the request, covering the pose plus 60 ticks
        // after it.
        AttachmentLockUtil.lockFor(sp, LOCK_KEY, DODGE_SWIM_TICKS + DODGE_COOLDOWN_AFTER_SWIM);
    }

    public static boolean isOperationLocked(ServerPlayer sp) {
        DodgeState state = DODGING.get(sp.m_20148_());
        if (state == null) return false;
        long now = sp.m_284548_().m_46467_();
        // For a request at 500 this is true for ticks 514 through 559.
        return now >= state.travelUntil() && now < state.swimUntil();
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer sp)) return;
        if (sp.m_9236_().f_46443_) return;

        DodgeState state = DODGING.get(sp.m_20148_());
        if (state == null) return;

        long now = sp.m_284548_().m_46467_();
        // Death or the end of the pose both end the dodge: the client gets the visual-off packet,
        // the pose is released and the entry removed.
        if (!sp.m_6084_() || now >= state.swimUntil()) {
            ModNetworking.sendToPlayer(sp, new S2C_EvasiveDodgeVisual(false));
            clearVisualSwim(sp);
            DODGING.remove(sp.m_20148_());
            return;
        }
        forceVisualSwim(sp);
        // Zeroed on every dodge tick so the vertical moves of the hop are not counted as a fall.
        sp.f_19789_ = 0.0F;

        if (state.tick() < DODGE_TRAVEL_TICKS) {
            int nextTick = state.tick() + 1;
            // For example, moving from tick 6 to 7 gives t = 0.5 and arc = 4 × 1 × 0.5 × 0.5 = 1
            // block, the peak; at tick 14, t = 1 and arc = 0, landing exactly on the target.
            double t = Mth.m_14008_(nextTick / (double) DODGE_TRAVEL_TICKS, 0.0D, 1.0D);
            Vec3 base = state.start().m_165921_(state.target(), t);
            // Parabolic hop peaking halfway through the travel
            double arc = 4.0D * DODGE_ARC_HEIGHT * t * (1.0D - t);
            Vec3 nowPos = new Vec3(base.f_82479_, base.f_82480_ + arc, base.f_82481_);
            sp.m_6021_(nowPos.f_82479_, nowPos.f_82480_, nowPos.f_82481_);
            // Zero velocity leaves the teleports as the only source of movement.
            sp.m_20256_(Vec3.f_82478_);
            DODGING.put(sp.m_20148_(), state.withTick(nextTick));
            return;
        }

        // After the travel ticks the player is held at the target on every tick until the pose
        // ends.
        sp.m_6021_(state.target().f_82479_, state.target().f_82480_, state.target().f_82481_);
        sp.m_20256_(Vec3.f_82478_);
    }

    private static void forceVisualSwim(ServerPlayer sp) {
        sp.m_20282_(true);
        sp.setForcedPose(Pose.SWIMMING);
    }

    private static void clearVisualSwim(ServerPlayer sp) {
        sp.m_20282_(false);
        sp.setForcedPose(null);
    }

    @SubscribeEvent
    public static void onLivingIncomingDamage(LivingHurtEvent event) {
        if (event.getEntity() instanceof ServerPlayer target) {
            DodgeState state = DODGING.get(target.m_20148_());
            if (state != null) {
                long now = target.m_284548_().m_46467_();
                // Invulnerability covers the whole hop and the first 26 ticks of lying down.
                if (now < state.invulnUntil()) {
                    event.setAmount(0.0F);
                    return;
                }
            }
        }
        // A dodging player deals no damage while lying down after the hop
        if (event.getSource().m_7639_() instanceof ServerPlayer attacker) {
            DodgeState state = DODGING.get(attacker.m_20148_());
            if (state != null) {
                long now = attacker.m_284548_().m_46467_();
                if (now >= state.travelUntil() && now < state.swimUntil()) {
                    event.setAmount(0.0F);
                }
            }
        }
    }

    private static boolean hasEvasiveDodgeWeaponInHand(ServerPlayer sp) {
        return SwordAttachmentUtil.hasEvasiveDodge(sp.m_21205_())
                || SwordAttachmentUtil.hasEvasiveDodge(sp.m_21206_());
    }

    /**
     * The direction is the look vector flattened to horizontal; when looking nearly straight up or
     * down it falls back to a yaw-only direction. The ray runs 7 blocks from the eye against block
     * colliders and ignores fluids.
     */
    private static Vec3 resolveDodgeTarget(ServerPlayer sp) {
        Vec3 eye = sp.m_146892_();
        Vec3 look = sp.m_20154_();
        Vec3 horizontal = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        if (horizontal.m_82556_() < 1.0E-6D) {
            horizontal = Vec3.m_82498_(0.0F, sp.m_146908_());
        } else {
            horizontal = horizontal.m_82541_();
        }
        Vec3 end = eye.m_82549_(horizontal.m_82490_(DODGE_DISTANCE));
        BlockHitResult hit = sp.m_9236_().m_45547_(new ClipContext(
                eye,
                end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                sp
        ));
        // A blocked ray stops half a block short of the hit point; eye height is then subtracted
        // to get the feet position.
        Vec3 base = hit.m_6662_() == HitResult.Type.BLOCK ? hit.m_82450_().m_82549_(horizontal.m_82490_(-0.5D)) : end;
        // Subtracting eye height turns the eye-level point into a feet position.
        Vec3 feet = new Vec3(base.f_82479_, base.f_82480_ - sp.m_20192_(), base.f_82481_);
        return adjustToSafeFeetPos(sp, feet);
    }

    // Searches from 3 blocks above to 4 below for a spot with free body space and a solid floor
    private static Vec3 adjustToSafeFeetPos(ServerPlayer sp, Vec3 desiredFeet) {
        BlockPos desired = BlockPos.m_274446_(desiredFeet);
        // The first spot found from the top wins, so a clear spot higher up is preferred over one
        // below.
        for (int dy = 3; dy >= -4; dy--) {
            BlockPos feetPos = desired.m_7918_(0, dy, 0);
            BlockPos headPos = feetPos.m_7494_();
            BlockPos floorPos = feetPos.m_7495_();
            BlockState feet = sp.m_9236_().m_8055_(feetPos);
            BlockState head = sp.m_9236_().m_8055_(headPos);
            BlockState floor = sp.m_9236_().m_8055_(floorPos);

            boolean emptyBody = feet.m_60812_(sp.m_9236_(), feetPos).m_83281_()
                    && head.m_60812_(sp.m_9236_(), headPos).m_83281_();
            boolean stableFloor = !floor.m_60812_(sp.m_9236_(), floorPos).m_83281_();
            if (emptyBody && stableFloor) {
                // Returns the center of the block column at the found height.
                return new Vec3(feetPos.m_123341_() + 0.5D, feetPos.m_123342_(), feetPos.m_123343_() + 0.5D);
            }
        }
        // With no spot found, the player is sent one block above the desired block, centered.
        return new Vec3(desired.m_123341_() + 0.5D, desired.m_123342_() + 1.0D, desired.m_123343_() + 0.5D);
    }

    /**
     * Immutable; each travel tick stores a copy made by withTick with only the tick count changed.
     */
    private record DodgeState(Vec3 start, Vec3 target, int tick, long travelUntil, long swimUntil, long invulnUntil) {
        private DodgeState withTick(int nextTick) {
            return new DodgeState(start, target, nextTick, travelUntil, swimUntil, invulnUntil);
        }
    }
}
