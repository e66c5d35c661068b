// Stand-in for Minecraft's Projectile: an owned, shootable entity whose hits go to onHit/onHitEntity/onHitBlock.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public abstract class Projectile extends Entity {
    @Nullable private UUID ownerUUID;
    @Nullable private Entity cachedOwner;
    private boolean leftOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(@Nullable Entity owner) {
        cachedOwner = owner;
        ownerUUID = owner == null ? null : owner.m_20148_();
    }

    @Nullable public Entity m_19749_() {
        if (cachedOwner != null && !cachedOwner.m_213877_()) {
            return cachedOwner;
        }
        if (ownerUUID != null && m_9236_() instanceof ServerLevel level) {
            cachedOwner = level.m_8791_(ownerUUID);
            return cachedOwner;
        }
        return null;
    }

    @Override
    public void m_8119_() {
        if (!leftOwner) {
            leftOwner = hasLeftOwner();
        }
        super.m_8119_();
    }

    private boolean hasLeftOwner() {
        Entity owner = m_19749_();
        return owner == null || !owner.m_20191_().m_82400_(1.0).intersects(m_20191_().m_82369_(m_20184_()));
    }

    /** Sends the projectile along (x, y, z) at the given speed, facing its flight. */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        double spread = 0.0172275 * inaccuracy;
        Vec3 direction = new Vec3(x, y, z).m_82541_().m_82520_(triangle(spread), triangle(spread), triangle(spread));
        Vec3 motion = direction.m_82490_(velocity);
        m_20256_(motion);
        faceMotion(motion);
    }

    private double triangle(double spread) {
        return (f_19796_.m_188500_() - f_19796_.m_188500_()) * spread;
    }

    public void shootFromRotation(Entity shooter, float xRot, float yRot, float zOffset, float velocity, float inaccuracy) {
        Vec3 look = Vec3.m_82498_(xRot + zOffset, yRot);
        shoot(look.f_82479_, look.f_82480_, look.f_82481_, velocity, inaccuracy);
        Vec3 shooterMotion = shooter.m_20184_();
        m_20256_(m_20184_().m_82520_(shooterMotion.f_82479_, shooter.m_20096_() ? 0.0 : shooterMotion.f_82480_,
                shooterMotion.f_82481_));
    }

    protected void faceMotion(Vec3 motion) {
        m_146922_((float) (Math.atan2(motion.f_82479_, motion.f_82481_) * 180.0 / Math.PI));
        m_146926_((float) (Math.atan2(motion.f_82480_, motion.m_165924_()) * 180.0 / Math.PI));
        f_19859_ = m_146908_();
        xRotO = m_146909_();
    }

    protected boolean canHitEntity(Entity target) {
        if (target.m_5833_() || !target.m_6084_() || !target.isPickable()) {
            return false;
        }
        Entity owner = m_19749_();
        return owner == null || leftOwner || target != owner && target.m_20202_() != owner;
    }

    protected void m_6532_(HitResult result) {
        if (result.m_6662_() == HitResult.Type.ENTITY) {
            m_5790_((EntityHitResult) result);
        } else if (result.m_6662_() == HitResult.Type.BLOCK) {
            onHitBlock((BlockHitResult) result);
        }
    }

    protected void m_5790_(EntityHitResult result) {
    }

    /**
     * This stub's onHitBlock does nothing, whereas Minecraft's passes the hit to the struck
     * block's onProjectileHit.
     */
    protected void onHitBlock(BlockHitResult result) {
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        if (ownerUUID != null) {
            tag.m_128362_("Owner", ownerUUID);
        }
        tag.m_128379_("LeftOwner", leftOwner);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        if (tag.m_128403_("Owner")) {
            ownerUUID = tag.m_128342_("Owner");
            cachedOwner = null;
        }
        leftOwner = tag.m_128471_("LeftOwner");
    }
}
