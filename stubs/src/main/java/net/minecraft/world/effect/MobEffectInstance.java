// Stand-in for Minecraft's MobEffectInstance: an effect with its remaining duration and amplifier.
package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

public class MobEffectInstance implements Comparable<MobEffectInstance> {
    public static final int INFINITE_DURATION = -1;

    private final MobEffect effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true, true);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible,
            boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffect m_19544_() {
        return effect;
    }

    public int m_19557_() {
        return duration;
    }

    public int m_19564_() {
        return amplifier;
    }

    public boolean isAmbient() {
        return ambient;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean showIcon() {
        return showIcon;
    }

    public boolean isInfiniteDuration() {
        return duration == INFINITE_DURATION;
    }

    public String getDescriptionId() {
        return effect.m_19481_();
    }

    /** Takes a new application of the same effect: a higher amplifier or a longer duration wins. */
    public boolean update(MobEffectInstance other) {
        boolean changed = false;
        // No hidden effect is kept, unlike the game: a weaker but longer application is dropped,
        // and nothing resumes when a stronger one ends.
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && isShorterThan(other)) {
            duration = other.duration;
            changed = true;
        }
        // Any ambient difference is copied, where the game takes the new flag only when it clears
        // ambient or duration or strength changed.
        if (other.ambient != ambient) {
            ambient = other.ambient;
            changed = true;
        }
        if (other.visible != visible) {
            visible = other.visible;
            changed = true;
        }
        if (other.showIcon != showIcon) {
            showIcon = other.showIcon;
            changed = true;
        }
        return changed;
    }

    private boolean isShorterThan(MobEffectInstance other) {
        return !isInfiniteDuration() && (duration < other.duration || other.isInfiniteDuration());
    }

    /** One tick: runs the effect's action when due and counts down; false once it ran out. */
    public boolean tick(LivingEntity entity) {
        if (isInfiniteDuration() || duration > 0) {
            int ticks = isInfiniteDuration() ? entity.f_19797_ : duration;
            if (effect.m_6584_(ticks, amplifier)) {
                effect.applyEffectTick(entity, amplifier);
            }
            if (duration > 0) {
                duration--;
            }
        }
        return isInfiniteDuration() || duration > 0;
    }

    public CompoundTag save(CompoundTag tag) {
        tag.m_128359_("forge:id", BuiltInRegistries.f_256974_.m_7981_(effect).toString());
        // Amplifier is written as an int, where the game stores a byte.
        tag.m_128405_("Amplifier", amplifier);
        tag.m_128405_("Duration", duration);
        tag.m_128379_("Ambient", ambient);
        tag.m_128379_("ShowParticles", visible);
        tag.m_128379_("ShowIcon", showIcon);
        return tag;
    }

    @Nullable public static MobEffectInstance load(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("forge:id"));
        MobEffect effect = id == null ? null : BuiltInRegistries.f_256974_.m_7745_(id);
        if (effect == null) {
            return null;
        }
        // A missing ShowParticles or ShowIcon loads as false here; the game treats both as shown.
        return new MobEffectInstance(effect, tag.m_128451_("Duration"), tag.m_128451_("Amplifier"),
                tag.m_128471_("Ambient"), tag.m_128471_("ShowParticles"), tag.m_128471_("ShowIcon"));
    }

    @Override
    public int compareTo(MobEffectInstance other) {
        if (ambient != other.ambient) {
            return ambient ? 1 : -1;
        }
        return Integer.compare(duration, other.duration);
    }

    @Override
    public String toString() {
        return getDescriptionId() + " x " + (amplifier + 1) + ", Duration: " + duration;
    }
}
