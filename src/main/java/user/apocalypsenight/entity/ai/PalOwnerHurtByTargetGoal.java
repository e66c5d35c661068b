/*
 * Makes a pal retaliate against the owner's m_21188_ entity. m_8036_ accepts that attacker only if
 * the owner's m_21213_ timestamp differs from the stored one and the attacker is not a pal in the
 * same guild. m_8056_ then passes the attacker to m_6710_ and records the timestamp, so each
 * timestamp value triggers at most once.
 */
package user.apocalypsenight.entity.ai;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;

import user.apocalypsenight.entity.PalBaseEntity;
import user.apocalypsenight.util.GuildUtil;

public class PalOwnerHurtByTargetGoal extends TargetGoal {

    private final PalBaseEntity mob;
    private LivingEntity toAttack;
    private int timestamp;

    public PalOwnerHurtByTargetGoal(PalBaseEntity mob) {
        super(mob, false);
        this.mob = mob;
    }

    @Override
    public boolean m_8036_() {
        // Pal đang Downed thì không tự đánh
        if (mob.isDowned()) return false;

        ServerPlayer owner = mob.getOwnerPlayerServerPublic();
        if (owner == null) return false;

        LivingEntity attacker = owner.m_21188_();
        int ts = owner.m_21213_();

        if (attacker == null) return false;
        // timestamp starts at the int default 0 and is updated only in m_8056_, so an unchanged
        // owner value means this event was already answered.
        if (ts == this.timestamp) return false;

        // không đánh pal cùng guild
        if (attacker instanceof PalBaseEntity palAtk) {
            if (GuildUtil.sameGuild(this.mob, palAtk)) return false;
        }

        this.toAttack = attacker;
        return true;
    }

    @Override
    public void m_8056_() {
        // Re-reads the timestamp from the owner instead of reusing the one seen in m_8036_, so the
        // stored value matches the owner's current one.
        this.mob.m_6710_(this.toAttack);
        ServerPlayer owner = mob.getOwnerPlayerServerPublic();
        if (owner != null) {
            this.timestamp = owner.m_21213_();
        }
        super.m_8056_();
    }
}
