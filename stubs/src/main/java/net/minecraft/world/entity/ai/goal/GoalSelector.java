// Stand-in for Minecraft's GoalSelector: starts, ticks and stops a mob's goals by priority and flag locks.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class GoalSelector {
    private final List<WrappedGoal> goals = new ArrayList<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);

    /**
     * Unlike the game, adding the same goal twice keeps both copies.
     */
    public void m_25352_(int priority, Goal goal) {
        goals.add(new WrappedGoal(priority, goal));
    }

    /**
     * The game also stops and blocks goals whose flags are disabled, but this selector has no
     * disabled flags.
     */
    public void tick() {
        for (WrappedGoal wrapped : List.copyOf(goals)) {
            if (wrapped.running && !wrapped.goal.m_8045_()) {
                wrapped.stop();
            }
        }
        lockedFlags.values().removeIf(wrapped -> !wrapped.running);
        for (WrappedGoal wrapped : List.copyOf(goals)) {
            if (!wrapped.running && canTakeAllFlags(wrapped) && wrapped.goal.m_8036_()) {
                for (Goal.Flag flag : wrapped.goal.getFlags()) {
                    WrappedGoal previous = lockedFlags.put(flag, wrapped);
                    if (previous != null) {
                        previous.stop();
                    }
                }
                wrapped.start();
            }
        }
        tickRunningGoals(true);
    }

    public void tickRunningGoals(boolean tickAll) {
        for (WrappedGoal wrapped : List.copyOf(goals)) {
            if (wrapped.running && (tickAll || wrapped.goal.requiresUpdateEveryTick())) {
                wrapped.goal.m_8037_();
            }
        }
    }

    private boolean canTakeAllFlags(WrappedGoal wrapped) {
        for (Goal.Flag flag : wrapped.goal.getFlags()) {
            WrappedGoal owner = lockedFlags.get(flag);
            if (owner != null && !(owner.goal.isInterruptable() && wrapped.priority < owner.priority)) {
                return false;
            }
        }
        return true;
    }

    private static final class WrappedGoal {
        private final int priority;
        private final Goal goal;
        private boolean running;

        private WrappedGoal(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }

        private void start() {
            running = true;
            goal.m_8056_();
        }

        private void stop() {
            if (running) {
                running = false;
                goal.m_8041_();
            }
        }
    }
}
