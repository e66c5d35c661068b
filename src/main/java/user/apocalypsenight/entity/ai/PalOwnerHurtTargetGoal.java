/*
 * Mirrors the owner-hurt-by goal, but starts from the owner's m_21214_ entity and its m_21215_
 * timestamp. m_8036_ skips same-guild pals and any timestamp already stored by m_8056_. m_8056_
 * passes the entity to m_6710_ and stores the timestamp.
 */
package user.apocalypsenight.entity.ai;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;

import user.apocalypsenight.entity.PalBaseEntity;
import user.apocalypsenight.util.GuildUtil;

public class PalOwnerHurtTargetGoal extends TargetGoal {

    private final PalBaseEntity mob;
    private LivingEntity toAttack;
    private int timestamp;

    public PalOwnerHurtTargetGoal(PalBaseEntity mob) {
        super(mob, false);
        this.mob = mob;
    }

    @Override
    public boolean m_8036_() {
        if (mob.isDowned()) return false;

        ServerPlayer owner = mob.getOwnerPlayerServerPublic();
        if (owner == null) return false;

        LivingEntity target = owner.m_21214_();
        int ts = owner.m_21215_();

        if (target == null) return false;
        // A repeated timestamp means this target was already handed over, so the pal does not
        // re-acquire it after dropping it.
        if (ts == this.timestamp) return false;

        if (target instanceof PalBaseEntity palTgt) {
            if (GuildUtil.sameGuild(this.mob, palTgt)) return false;
        }

        this.toAttack = target;
        return true;
    }

    @Override
    public void m_8056_() {
        this.mob.m_6710_(this.toAttack);
        ServerPlayer owner = mob.getOwnerPlayerServerPublic();
        if (owner != null) {
            this.timestamp = owner.m_21215_();
        }
        super.m_8056_();
    }
}
