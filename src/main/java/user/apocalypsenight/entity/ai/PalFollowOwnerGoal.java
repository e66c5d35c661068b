/*
 * Keeps a pal near its owning player. m_8036_ engages only when the pal is not downed, the owner
 * is present and passes m_6084_, and the pal is farther than startDist. m_8045_ keeps the goal
 * running until the pal is within stopDist, so a start distance above the stop distance avoids
 * rapid on/off toggling. m_8056_ zeroes the timer so the first m_8037_ call paths at once. After
 * that, m_8037_ re-paths and checks for a teleport every 10 calls. The owner found by m_8036_ is
 * cached for m_8045_ and m_8037_ and cleared by m_8041_, so m_8036_ must run first.
 */
package user.apocalypsenight.entity.ai;

import java.util.EnumSet;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;

import user.apocalypsenight.entity.PalBaseEntity;

public class PalFollowOwnerGoal extends Goal {

    private final PalBaseEntity mob;
    private final double speed;
    private final float stopDist;
    private final float startDist;

    private ServerPlayer owner;
    /**
     * Counts calls to m_8037_; when it reaches zero or below, a new path request and a teleport
     * check run.
     */
    private int timeToRecalcPath;

    public PalFollowOwnerGoal(PalBaseEntity mob, double speed, float startDist, float stopDist) {
        this.mob = mob;
        this.speed = speed;
        this.startDist = startDist;
        this.stopDist = stopDist;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        // Pal đang Downed thì không follow
        if (mob.isDowned()) return false;

        owner = mob.getOwnerPlayerServerPublic();
        if (owner == null) return false;
        if (!owner.m_6084_()) return false;

        // d2 is compared against squared thresholds, matching the 324 = 18 × 18 teleport check
        // below; with startDist 6 the goal engages only when d2 exceeds 36.
        double d2 = mob.m_20280_(owner);
        return d2 > startDist * startDist;
    }

    @Override
    public boolean m_8045_() {
        // Pal đang Downed thì không follow
        if (mob.isDowned()) return false;

        if (owner == null || !owner.m_6084_()) return false;
        double d2 = mob.m_20280_(owner);
        return d2 > stopDist * stopDist;
    }

    @Override
    public void m_8056_() {
        timeToRecalcPath = 0;
    }

    @Override
    public void m_8041_() {
        owner = null;
        // Makes the same navigation call as the one that follows a teleport, so no path is left
        // running once the goal ends.
        mob.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        if (owner == null) return;

        mob.m_21563_().m_24960_(owner, 10.0F, mob.m_8132_());

        if (--timeToRecalcPath <= 0) {
            timeToRecalcPath = 10; // mỗi 10 tick recalc đường đi
            PathNavigation nav = mob.m_21573_();
            nav.m_5624_(owner, speed);

            // nếu xa quá thì teleport
            double d2 = mob.m_20280_(owner);
            if (d2 > 324.0D) { // 18 blocks
                mob.m_6021_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());
                nav.m_26573_();
            }
        }
    }
}
