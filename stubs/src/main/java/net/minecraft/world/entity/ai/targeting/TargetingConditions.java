// Stand-in for Minecraft's TargetingConditions: whether one entity may target or notice another.
package net.minecraft.world.entity.ai.targeting;

import java.util.function.Predicate;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

public class TargetingConditions {
    public static final TargetingConditions f_26872_ = forCombat();
    private static final EquipmentSlot[] ARMOR_SLOTS = {
        EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };
    private final boolean isCombat;
    private double range = -1.0D;
    private boolean testInvisible = true;
    @Nullable private Predicate<LivingEntity> selector;

    private TargetingConditions(boolean isCombat) {
        this.isCombat = isCombat;
    }

    public static TargetingConditions forCombat() {
        return new TargetingConditions(true);
    }

    public static TargetingConditions forNonCombat() {
        return new TargetingConditions(false);
    }

    public TargetingConditions range(double range) {
        this.range = range;
        return this;
    }

    public TargetingConditions ignoreInvisibilityTesting() {
        testInvisible = false;
        return this;
    }

    public TargetingConditions selector(@Nullable Predicate<LivingEntity> selector) {
        this.selector = selector;
        return this;
    }

    public boolean m_26885_(@Nullable LivingEntity attacker, LivingEntity target) {
        if (attacker == target || target.m_5833_() || !target.m_6084_()) {
            return false;
        }
        if (selector != null && !selector.test(target)) {
            return false;
        }
        if (attacker == null) {
            // On Peaceful difficulty Minecraft fails combat tests here; this stub ignores
            // difficulty.
            return !isCombat || target.m_142066_();
        }
        // Minecraft also checks canAttackType here and, after the range test, line of sight; this
        // stub does neither.
        if (isCombat && (!attacker.m_6779_(target) || attacker.m_7307_(target))) {
            return false;
        }
        if (range > 0.0D) {
            double visibility = testInvisible ? visibilityPercent(target) : 1.0D;
            double distance = Math.max(range * visibility, 2.0D);
            return attacker.m_20280_(target) <= distance * distance;
        }
        return true;
    }

    // As LivingEntity.getVisibilityPercent: sneaking hides a little, invisibility a lot unless armor shows.
    private static double visibilityPercent(LivingEntity target) {
        // Minecraft also halves this if the target wears the looking mob's kind of head; this stub
        // has no looker.
        double visibility = target.m_6144_() ? 0.8D : 1.0D;
        if (target.m_20145_()) {
            int worn = 0;
            for (EquipmentSlot slot : ARMOR_SLOTS) {
                if (!target.m_6844_(slot).m_41619_()) {
                    worn++;
                }
            }
            visibility *= 0.7D * Math.max(0.1D, worn / 4.0D);
        }
        return visibility;
    }
}
