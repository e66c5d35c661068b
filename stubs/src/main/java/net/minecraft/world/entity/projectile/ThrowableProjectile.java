// Stand-in for Minecraft's ThrowableProjectile: flies with light gravity and hits the first entity or block on its path.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public abstract class ThrowableProjectile extends Projectile {
    private static final double STEP = 0.05;

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, double x, double y, double z, Level level) {
        this(type, level);
        m_6034_(x, y, z);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, LivingEntity shooter, Level level) {
        this(type, shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_(), level);
        setOwner(shooter);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        HitResult hit = findHit();
        if (hit != null) {
            m_6532_(hit);
        }
        if (m_213877_()) {
            return;
        }
        Vec3 motion = m_20184_();
        m_6034_(m_20185_() + motion.f_82479_, m_20186_() + motion.f_82480_, m_20189_() + motion.f_82481_);
        faceMotion(motion);
        // Drag here is always 0.99, whereas Minecraft's throwable slows by 0.8 instead while in
        // water.
        motion = motion.m_82490_(0.99);
        if (!isNoGravity()) {
            motion = motion.m_82520_(0.0, -getGravity(), 0.0);
        }
        m_20256_(motion);
    }

    protected float getGravity() {
        return 0.03F;
    }

    /** The first block or entity on this tick's path, or null. */
    @Nullable private HitResult findHit() {
        Vec3 start = m_20182_();
        Vec3 end = start.m_82549_(m_20184_());
        BlockHitResult blockHit = findBlockHit(start, end);
        if (blockHit != null) {
            end = blockHit.m_82450_();
        }
        EntityHitResult entityHit = findEntityHit(start, end);
        return entityHit != null ? entityHit : blockHit;
    }

    @Nullable private BlockHitResult findBlockHit(Vec3 start, Vec3 end) {
        double length = start.m_82554_(end);
        int steps = (int) Math.ceil(length / STEP);
        BlockPos previous = BlockPos.m_274446_(start);
        for (int i = 1; i <= steps; i++) {
            Vec3 point = start.m_165921_(end, (double) i / steps);
            BlockPos pos = BlockPos.m_274446_(point);
            // This stub samples points along the path and stops at any block that isn't air,
            // whereas Minecraft clips against collision shapes, so a throwable there passes
            // through blocks without one, such as tall grass.
            if (!m_9236_().m_8055_(pos).m_60795_()) {
                return new BlockHitResult(point, enteredFace(previous, pos), pos, false);
            }
            previous = pos;
        }
        return null;
    }

    private static Direction enteredFace(BlockPos from, BlockPos hit) {
        if (from.m_123342_() > hit.m_123342_()) {
            return Direction.UP;
        }
        if (from.m_123342_() < hit.m_123342_()) {
            return Direction.DOWN;
        }
        if (from.m_123341_() != hit.m_123341_()) {
            return from.m_123341_() > hit.m_123341_() ? Direction.EAST : Direction.WEST;
        }
        return from.m_123343_() > hit.m_123343_() ? Direction.SOUTH : Direction.NORTH;
    }

    @Nullable private EntityHitResult findEntityHit(Vec3 start, Vec3 end) {
        AABB area = m_20191_().m_82369_(end.m_82546_(start)).m_82400_(1.0);
        Entity closest = null;
        Vec3 closestPoint = null;
        double closestDistance = Double.MAX_VALUE;
        for (Entity target : m_9236_().getEntities(this, area, this::canHitEntity)) {
            Optional<Vec3> point = target.m_20191_().m_82400_(0.3).m_82371_(start, end);
            if (point.isPresent() && start.m_82557_(point.get()) < closestDistance) {
                closest = target;
                closestPoint = point.get();
                closestDistance = start.m_82557_(closestPoint);
            }
        }
        return closest == null ? null : new EntityHitResult(closest, closestPoint);
    }
}
