// Stand-in for Minecraft's MobEffect: an effect kind with its category, colour and per-tick action.
package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    @Nullable private String descriptionId;

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public MobEffectCategory getCategory() {
        return category;
    }

    public int getColor() {
        return color;
    }

    public String m_19481_() {
        if (descriptionId == null) {
            // An unregistered effect gives a null id and this line throws, where the game names it
            // effect.unregistered_sadface.
            ResourceLocation id = BuiltInRegistries.f_256974_.m_7981_(this);
            descriptionId = "effect." + id.m_135827_() + "." + id.m_135815_();
        }
        return descriptionId;
    }

    public Component getDisplayName() {
        return Component.m_237115_(m_19481_());
    }

    /** The vanilla ticking effects: regeneration heals, poison and wither hurt. */
    public void applyEffectTick(LivingEntity entity, int amplifier) {
        if (this == MobEffects.f_19605_) {
            if (entity.m_21223_() < entity.m_21233_()) {
                entity.m_5634_(1.0F);
            }
        } else if (this == MobEffects.f_19614_) {
            if (entity.m_21223_() > 1.0F) {
                entity.m_6469_(entity.m_269291_().magic(), 1.0F);
            }
        } else if (this == MobEffects.f_19615_) {
            entity.m_6469_(entity.m_269291_().wither(), 1.0F);
        }
    }

    public boolean m_6584_(int duration, int amplifier) {
        int interval = tickInterval();
        if (interval == 0) {
            return false;
        }
        int ticks = interval >> amplifier;
        return ticks <= 0 || duration % ticks == 0;
    }

    private int tickInterval() {
        if (this == MobEffects.f_19605_) {
            return 50;
        }
        if (this == MobEffects.f_19614_) {
            return 25;
        }
        return this == MobEffects.f_19615_ ? 40 : 0;
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.f_256974_.m_7981_(this);
        return id != null ? id.toString() : "unregistered effect";
    }
}
