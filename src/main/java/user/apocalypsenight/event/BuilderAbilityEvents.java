/*
 * Runs three builder abilities on the server: a temporary wall, a delayed fire field and an
 * ultimate stun field, along with the ultimate point counter that gates the stun. The public
 * handle* entry points check for stun, an active "builder" ability, the activation lock and either
 * a cooldown or full points. They then record state in the static WALL_BLOCKS, FIRE_FIELDS and
 * STUN_FIELDS maps, keyed by owner UUID. onServerTick advances every entry on each server tick and
 * drops it once it has expired. The block, hurt and interact handlers award points to active
 * builders, and they cancel or zero the action of any player standing inside an active stun field.
 */
package user.apocalypsenight.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import user.apocalypsenight.util.AbilityActivationLockUtil;
import user.apocalypsenight.util.AttachmentAbilityCooldownUtil;
import user.apocalypsenight.util.PlayerAbilityUtil;

@Mod.EventBusSubscriber(modid = "apocalypse_night")
public final class BuilderAbilityEvents {

    /**
     * Points are stored under this key in the player's persistent data, so they survive between
     * sessions of that data. Every read and write clamps them to 0..ULTIMATE_MAX_POINTS.
     */
    private static final String KEY_ULTIMATE_POINTS = "apocalypse_night_builder_ultimate_points";
    private static final int ULTIMATE_MAX_POINTS = 150;

    /**
     * All durations are in ticks at 20 per second. The wall lasts 600 ticks, matching its
     * cooldown, and the fire field lasts 400 after its warm-up.
     */
    private static final int WALL_COOLDOWN_TICKS = 30 * 20;
    private static final int WALL_DURATION_TICKS = 30 * 20;
    private static final int WALL_HEIGHT = 7;
    private static final int WALL_WIDTH = 20;

    private static final int FIRE_COOLDOWN_TICKS = 20 * 20;
    private static final int FIRE_DURATION_TICKS = 20 * 20;
    private static final int FIRE_RADIUS = 5;

    private static final int STUN_DURATION_TICKS = 7 * 20;
    private static final int STUN_RADIUS = 5;
    private static final int STUN_PULSE_INTERVAL_TICKS = 20;
    private static final int STUN_DEBUFF_TICKS = 40;
    private static final int STUN_SLOWNESS_AMP = 10;

    private static final int POINTS_BREAK = 1;
    private static final int POINTS_PLACE = 1;
    private static final int POINTS_HIT = 3;

    /**
     * Shared static state across all players. Each map holds at most one entry per owner UUID,
     * except walls, which collect a list of every block the owner has placed.
     */
    private static final Map<UUID, List<PlacedWallBlock>> WALL_BLOCKS = new HashMap<>();
    private static final Map<UUID, AreaField> FIRE_FIELDS = new HashMap<>();
    private static final Map<UUID, AreaField> STUN_FIELDS = new HashMap<>();

    private BuilderAbilityEvents() {
    }

    public static void handleWallBuilder(ServerPlayer p) {
        // Every ability is refused while the caster stands in an active stun field, including
        // their own.
        if (isPlayerStunned(p.m_284548_(), p)) {
            return;
        }
        if (!hasBuilderWeaponInHand(p)) {
            return;
        }
        if (AbilityActivationLockUtil.isLocked(p)) {
            return;
        }

        if (AttachmentAbilityCooldownUtil.isCoolingDown(p, "builder_wall")) {
            return;
        }

        // Casting spends no points. Only the 600-tick cooldown and the global activation lock
        // limit repeat casts.
        Vec3 target = resolveForwardTarget(p, 10.0);
        createWall(p.m_284548_(), p.m_20148_(), target, p.m_20154_());
        AttachmentAbilityCooldownUtil.start(p, "builder_wall", WALL_COOLDOWN_TICKS);
        AbilityActivationLockUtil.startGlobalLock(p);
    }

    public static void handleFireField(ServerPlayer p) {
        if (isPlayerStunned(p.m_284548_(), p)) {
            return;
        }
        if (!hasBuilderWeaponInHand(p)) {
            return;
        }
        if (AbilityActivationLockUtil.isLocked(p)) {
            return;
        }

        if (AttachmentAbilityCooldownUtil.isCoolingDown(p, "builder_fire")) {
            return;
        }

        Vec3 target = resolveForwardTarget(p, 10.0);
        long now = p.m_284548_().m_46467_();

        // The field becomes active after a 40-tick warm-up
        FIRE_FIELDS.put(
                p.m_20148_(),
                new AreaField(target, now + 20L * 2L, now + 20L * 2L + FIRE_DURATION_TICKS, FIRE_RADIUS, p.m_284548_().m_46472_())
        );

        AttachmentAbilityCooldownUtil.start(p, "builder_fire", FIRE_COOLDOWN_TICKS);
        AbilityActivationLockUtil.startGlobalLock(p);
    }

    public static void handleStunField(ServerPlayer p) {
        if (isPlayerStunned(p.m_284548_(), p)) {
            return;
        }
        if (!hasBuilderWeaponInHand(p)) {
            return;
        }
        if (AbilityActivationLockUtil.isLocked(p)) {
            return;
        }

        // The ultimate needs a full 150 points, and casting resets the count to 0.
        if (getUltimatePoints(p) < ULTIMATE_MAX_POINTS) {
            return;
        }

        // Only one stun field may be active at a time across all players and dimensions, because
        // isStunFieldActive scans every owner's field.
        if (isStunFieldActive(p.m_284548_().m_46467_())) {
            return;
        }

        Vec3 target = resolveForwardTarget(p, 10.0);
        long now = p.m_284548_().m_46467_();

        STUN_FIELDS.put(
                p.m_20148_(),
                new AreaField(target, now, now + STUN_DURATION_TICKS, STUN_RADIUS, p.m_284548_().m_46472_())
        );

        setUltimatePoints(p, 0);
        AbilityActivationLockUtil.startGlobalLock(p);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        // The time is read from the level returned by m_129783_ and used for every entry, whatever
        // the entry's dimension.
        ServerLevel level = event.getServer().m_129783_();
        long now = level.m_46467_();
        // Every owner's walls and fields are ticked once per game tick in their own dimension, so
        // they still run down after the owner leaves or changes dimension.
        for (UUID ownerId : new ArrayList<>(WALL_BLOCKS.keySet())) {
            tickWalls(level, ownerId, now);
        }
        for (UUID ownerId : new ArrayList<>(FIRE_FIELDS.keySet())) {
            tickFireField(level, ownerId, now);
        }
        for (UUID ownerId : new ArrayList<>(STUN_FIELDS.keySet())) {
            tickStunField(level, ownerId, now);
        }
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer p)) {
            return;
        }
        if (isPlayerStunned(p.m_284548_(), p)) {
            event.setCanceled(true);
            return;
        }
        if (!hasBuilderWeaponInHand(p)) {
            return;
        }
        // A stunned player's break is cancelled before any points are given. Otherwise each break
        // by an active builder adds 1 point.
        addUltimatePoints(p, POINTS_BREAK);
    }

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) {
            return;
        }
        if (isPlayerStunned(p.m_284548_(), p)) {
            event.setCanceled(true);
            return;
        }
        if (!hasBuilderWeaponInHand(p)) {
            return;
        }
        addUltimatePoints(p, POINTS_PLACE);
    }

    @SubscribeEvent
    public static void onHit(LivingHurtEvent event) {
        // Only damage caused by a server player counts. A stunned attacker deals 0 damage, and an
        // active builder gains 3 points per hit with a positive amount.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer p)) {
            return;
        }
        if (isPlayerStunned(p.m_284548_(), p)) {
            event.setAmount(0.0F);
            return;
        }
        if (!hasBuilderWeaponInHand(p)) {
            return;
        }
        if (event.getAmount() > 0.0F) {
            addUltimatePoints(p, POINTS_HIT);
        }
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) {
            return;
        }
        // While stunned, right-clicking an item or a block is cancelled, leaving movement as the
        // only action, as isMovementOnlyMode reports.
        if (!isPlayerStunned(p.m_284548_(), p)) {
            return;
        }
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) {
            return;
        }
        if (!isPlayerStunned(p.m_284548_(), p)) {
            return;
        }
        event.setCanceled(true);
    }

    public static int getUltimatePoints(ServerPlayer p) {
        int current = p.getPersistentData().m_128451_(KEY_ULTIMATE_POINTS);
        return Math.max(0, Math.min(ULTIMATE_MAX_POINTS, current));
    }

    public static int getUltimateMaxPoints() {
        return ULTIMATE_MAX_POINTS;
    }

    /**
     * Accepts negative amounts. The result is clamped to 0..150 and the new value is returned; for
     * example, 140 plus 20 gives 150.
     */
    public static int addUltimatePointsByCommand(ServerPlayer p, int add) {
        if (add == 0) {
            return getUltimatePoints(p);
        }
        setUltimatePoints(p, getUltimatePoints(p) + add);
        return getUltimatePoints(p);
    }

    public static boolean isMovementOnlyMode(ServerPlayer p) {
        return isPlayerStunned(p.m_284548_(), p);
    }

    public static boolean isUltimateActive(ServerPlayer p) {
        // Reports whether any stun field is active anywhere, not only the one owned by this
        // player.
        return isStunFieldActive(p.m_284548_().m_46467_());
    }

    private static void createWall(ServerLevel level, UUID ownerId, Vec3 center, Vec3 look) {
        // Flattens the look vector. A nearly vertical look, with squared length below 1e-6, falls
        // back to +z so the wall still gets a direction.
        Vec3 horizontal = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        if (horizontal.m_82556_() < 1.0E-6) {
            horizontal = new Vec3(0.0, 0.0, 1.0);
        } else {
            horizontal = horizontal.m_82541_();
        }

        // Perpendicular to the facing on the horizontal plane. Looking along +x, for example,
        // gives side (0,0,1), so the wall runs along z.
        Vec3 side = new Vec3(-horizontal.f_82481_, 0.0, horizontal.f_82479_).m_82541_();
        int half = WALL_WIDTH / 2;
        long expireAt = level.m_46467_() + WALL_DURATION_TICKS;
        List<PlacedWallBlock> placed = WALL_BLOCKS.computeIfAbsent(ownerId, key -> new ArrayList<>());

        // sx runs from -10 to 9, giving 20 columns by 7 rows, so at most 140 blocks. Positions
        // where m_46859_ is false are skipped and never recorded.
        for (int sx = -half; sx < half; sx++) {
            for (int y = 0; y < WALL_HEIGHT; y++) {
                Vec3 p = center.m_82549_(side.m_82490_(sx)).m_82520_(0.0, y, 0.0);
                BlockPos pos = BlockPos.m_274561_(p.f_82479_, p.f_82480_, p.f_82481_);

                if (!level.m_46859_(pos)) {
                    continue;
                }

                BlockState wall = Blocks.f_50542_.m_49966_();
                level.m_7731_(pos, wall, 3);
                // Each block records its own expiry time and dimension, so tickWalls can remove it
                // in the right level.
                placed.add(new PlacedWallBlock(pos, expireAt, level.m_46472_()));
            }
        }
    }

    private static void tickWalls(ServerLevel level, UUID ownerId, long now) {
        List<PlacedWallBlock> list = WALL_BLOCKS.get(ownerId);
        if (list == null || list.isEmpty()) {
            return;
        }

        Iterator<PlacedWallBlock> it = list.iterator();
        while (it.hasNext()) {
            PlacedWallBlock block = it.next();
            // Blocks that have not expired yet stay in the list and are checked again on the next
            // tick.
            if (now < block.expireAt()) {
                continue;
            }

            ServerLevel blockLevel = level.m_7654_().m_129880_(block.dimension());
            // Only positions that still hold the wall block are replaced. A block that has since
            // been changed is left as it is, but its entry is dropped either way.
            if (blockLevel != null && blockLevel.m_8055_(block.pos()).m_60713_(Blocks.f_50542_)) {
                blockLevel.m_7731_(block.pos(), Blocks.f_50016_.m_49966_(), 3);
            }
            it.remove();
        }

        // Removing an empty list keeps the map from holding owners who have no walls.
        if (list.isEmpty()) {
            WALL_BLOCKS.remove(ownerId);
        }
    }

    private static void tickFireField(ServerLevel level, UUID ownerId, long now) {
        AreaField field = FIRE_FIELDS.get(ownerId);
        if (field == null) {
            return;
        }
        // Looks up the field's own dimension through the server. If that lookup returns null, the
        // field is discarded.
        level = level.m_7654_().m_129880_(field.dimension());
        if (level == null) {
            FIRE_FIELDS.remove(ownerId);
            return;
        }

        // Warning sounds use exact equality. With activeFrom at cast plus 40, they play on the
        // cast tick and 20 ticks later, and a tick that is not seen skips its sound.
        if (now == field.activeFrom() - 40L || now == field.activeFrom() - 20L) {
            level.m_6263_(
                    null,
                    field.center().f_82479_,
                    field.center().f_82480_,
                    field.center().f_82481_,
                    SoundEvents.f_11699_,
                    SoundSource.PLAYERS,
                    1.0F,
                    1.0F
            );
        }

        if (now < field.activeFrom()) {
            return;
        }
        if (now >= field.expireAt()) {
            FIRE_FIELDS.remove(ownerId);
            return;
        }

        // The ring particles are drawn on every active tick, while damage is dealt only on ticks
        // where the time is a multiple of 20.
        spawnBlueRing(level, field.center(), field.radius());

        if (now % 20L != 0L) {
            return;
        }

        // The box is a cube around the center, and the squared-distance check narrows it to a
        // sphere. With radius 5, any target farther than 25 squared units away is skipped.
        AABB box = new AABB(field.center(), field.center()).m_82400_(field.radius());
        for (LivingEntity target : level.m_6443_(LivingEntity.class, box, LivingEntity::m_6084_)) {
            if (target.m_20238_(field.center()) > field.radius() * field.radius()) {
                continue;
            }

            // Deals 5 damage and calls m_20254_(2) on every living entity in range, including the
            // owner.
            target.m_6469_(level.m_269111_().m_269264_(), 5.0F);
            target.m_20254_(2);
        }
    }

    private static void tickStunField(ServerLevel level, UUID ownerId, long now) {
        AreaField field = STUN_FIELDS.get(ownerId);
        if (field == null) {
            return;
        }
        level = level.m_7654_().m_129880_(field.dimension());
        if (level == null) {
            STUN_FIELDS.remove(ownerId);
            return;
        }
        if (now >= field.expireAt()) {
            STUN_FIELDS.remove(ownerId);
            return;
        }

        spawnStunParticles(level, field.center(), field.radius());

        // Pulses are timed from activeFrom. With a 140-tick life that gives pulses at offsets 0,
        // 20 and so on up to 120, which is 7 pulses. At offset 140 the field is removed first.
        if ((now - field.activeFrom()) % STUN_PULSE_INTERVAL_TICKS != 0L) {
            return;
        }

        AABB box = new AABB(field.center(), field.center()).m_82400_(field.radius());
        for (LivingEntity target : level.m_6443_(LivingEntity.class, box, LivingEntity::m_6084_)) {
            if (target.m_20238_(field.center()) > field.radius() * field.radius()) {
                continue;
            }

            // Each effect lasts 40 ticks, longer than the 20-tick pulse interval, so targets stay
            // affected until the field ends. Slowness uses amplifier 10.
            target.m_7292_(new MobEffectInstance(
                    MobEffects.f_19610_,
                    STUN_DEBUFF_TICKS,
                    0,
                    false,
                    true,
                    true
            ));
            target.m_7292_(new MobEffectInstance(
                    MobEffects.f_19597_,
                    STUN_DEBUFF_TICKS,
                    STUN_SLOWNESS_AMP,
                    false,
                    true,
                    true
            ));
        }
    }

    /**
     * Unlike isPlayerStunned, this check ignores dimension and position. It only tests whether the
     * time falls within some field's active window.
     */
    private static boolean isStunFieldActive(long now) {
        for (AreaField f : STUN_FIELDS.values()) {
            if (now < f.activeFrom()) {
                continue;
            }
            if (now >= f.expireAt()) {
                continue;
            }
            return true;
        }
        return false;
    }

    private static boolean isPlayerStunned(ServerLevel level, Player p) {
        long now = level.m_46467_();
        Vec3 pos = p.m_20182_();
        for (AreaField f : STUN_FIELDS.values()) {
            if (now < f.activeFrom()) {
                continue;
            }
            if (now >= f.expireAt() || !f.dimension().equals(level.m_46472_())) {
                continue;
            }
            // Compares squared distances, so with radius 5 any player within 5 blocks of the
            // center in the same dimension counts as stunned.
            if (pos.m_82557_(f.center()) <= f.radius() * f.radius()) {
                return true;
            }
        }
        return false;
    }

    private static void spawnBlueRing(ServerLevel serverLevel, Vec3 center, int radius) {
        // Five layers, each with an outer ring of 56 points at the full radius and an inner ring
        // of 40 points at 0.68 times the radius (3.4 for radius 5).
        double[] heights = {0.1, 0.6, 1.1, 1.6, 2.1};
        for (double yOff : heights) {
            spawnRingLayer(serverLevel, ParticleTypes.f_123745_, center, yOff, radius, 56, 1, 0.02, 0.05);
            spawnRingLayer(serverLevel, ParticleTypes.f_123745_, center, yOff, radius * 0.68, 40, 1, 0.02, 0.05);
        }
    }

    private static void spawnStunParticles(ServerLevel serverLevel, Vec3 center, int radius) {
        double[] heights = {0.3, 0.8, 1.3, 1.8, 2.3};
        for (double yOff : heights) {
            spawnRingLayer(serverLevel, ParticleTypes.f_175828_, center, yOff, radius, 56, 1, 0.02, 0.08);
            spawnRingLayer(serverLevel, ParticleTypes.f_175828_, center, yOff, radius * 0.68, 40, 1, 0.02, 0.08);
        }
    }

    private static void spawnRingLayer(
            ServerLevel serverLevel,
            ParticleOptions particle,
            Vec3 center,
            double yOffset,
            double ringRadius,
            int points,
            int countPerPoint,
            double horizontalSpread,
            double verticalSpread
    ) {
        for (int i = 0; i < points; i++) {
            // Spaces points evenly around the circle. With 56 points, the step is 2π/56 radians.
            double angle = (Math.PI * 2.0) * (i / (double) points);
            double x = center.f_82479_ + Math.cos(angle) * ringRadius;
            double z = center.f_82481_ + Math.sin(angle) * ringRadius;
            serverLevel.m_8767_(
                    particle,
                    x,
                    center.f_82480_ + yOffset,
                    z,
                    countPerPoint,
                    horizontalSpread,
                    verticalSpread,
                    horizontalSpread,
                    0.0
            );
        }
    }

    private static Vec3 resolveForwardTarget(ServerPlayer p, double maxDistance) {
        Vec3 eye = p.m_146892_();
        // Casts a 10-block ray from the eyes against block colliders, ignoring fluids, and uses
        // the hit point or the far end of the ray.
        Vec3 look = p.m_20154_().m_82541_();
        Vec3 end = eye.m_82549_(look.m_82490_(maxDistance));

        BlockHitResult hit = p.m_9236_().m_45547_(new ClipContext(
                eye,
                end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                p
        ));

        Vec3 target = hit.m_6662_() == HitResult.Type.BLOCK ? hit.m_82450_() : end;
        // Lowers the target by one block, so a hit on the ground at y 64.0 gives a center at y
        // 63.0.
        return new Vec3(target.f_82479_, target.f_82480_ - 1.0, target.f_82481_);
    }

    private static boolean hasBuilderWeaponInHand(ServerPlayer p) {
        return PlayerAbilityUtil.isActive(p, "builder");
    }

    private static void addUltimatePoints(ServerPlayer p, int add) {
        // Non-positive amounts are ignored. No points are earned while any stun field is active,
        // wherever it is.
        if (add <= 0) {
            return;
        }
        if (isUltimateActive(p)) {
            return;
        }
        setUltimatePoints(p, getUltimatePoints(p) + add);
    }

    private static void setUltimatePoints(ServerPlayer p, int value) {
        p.getPersistentData().m_128405_(KEY_ULTIMATE_POINTS, Math.max(0, Math.min(ULTIMATE_MAX_POINTS, value)));
    }

    private record PlacedWallBlock(BlockPos pos, long expireAt, ResourceKey<Level> dimension) {
    }

    /**
     * activeFrom and expireAt are absolute game times. A field counts as active when activeFrom <=
     * now < expireAt.
     */
    private record AreaField(Vec3 center, long activeFrom, long expireAt, int radius, ResourceKey<Level> dimension) {
    }
}
