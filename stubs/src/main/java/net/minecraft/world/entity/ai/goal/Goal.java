// Stand-in for Minecraft's Goal: a mob behaviour with flags, run by a GoalSelector.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {
    private final EnumSet<Goal.Flag> flags = EnumSet.noneOf(Goal.Flag.class);

    public abstract boolean m_8036_();

    public boolean m_8045_() {
        return m_8036_();
    }

    public boolean isInterruptable() {
        return true;
    }

    public void m_8056_() {
    }

    public void m_8041_() {
    }

    public boolean requiresUpdateEveryTick() {
        return false;
    }

    public void m_8037_() {
    }

    public void m_7021_(EnumSet<Goal.Flag> flags) {
        this.flags.clear();
        this.flags.addAll(flags);
    }

    public EnumSet<Goal.Flag> getFlags() {
        return flags;
    }

    // Goals that do not tick every game tick tick every second one, so their delays are halved.
    protected int adjustedTickDelay(int ticks) {
        return requiresUpdateEveryTick() ? ticks : reducedTickDelay(ticks);
    }

    protected static int reducedTickDelay(int ticks) {
        return (ticks + 1) / 2;
    }

    public enum Flag {
        MOVE, LOOK, JUMP, TARGET;
    }
}
