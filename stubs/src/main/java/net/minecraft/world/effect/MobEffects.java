// Stand-in for Minecraft's MobEffects: the vanilla effects the mod uses, registered under their vanilla ids.
package net.minecraft.world.effect;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class MobEffects {
    public static final MobEffect f_19596_ = register("speed", MobEffectCategory.BENEFICIAL, 0x7CAFC6);
    public static final MobEffect f_19597_ = register("slowness", MobEffectCategory.HARMFUL, 0x5A6C81);
    public static final MobEffect f_19598_ = register("haste", MobEffectCategory.BENEFICIAL, 0xD9C043);
    public static final MobEffect f_19600_ = register("strength", MobEffectCategory.BENEFICIAL, 0x932423);
    public static final MobEffect f_19603_ = register("jump_boost", MobEffectCategory.BENEFICIAL, 0x22FF4C);
    public static final MobEffect f_19605_ = register("regeneration", MobEffectCategory.BENEFICIAL, 0xCD5CAB);
    public static final MobEffect f_19606_ = register("resistance", MobEffectCategory.BENEFICIAL, 0x99453A);
    public static final MobEffect f_19607_ = register("fire_resistance", MobEffectCategory.BENEFICIAL, 0xE49A3A);
    public static final MobEffect f_19609_ = register("invisibility", MobEffectCategory.BENEFICIAL, 0x7F8392);
    public static final MobEffect f_19610_ = register("blindness", MobEffectCategory.HARMFUL, 0x1F1F23);
    public static final MobEffect f_19613_ = register("weakness", MobEffectCategory.HARMFUL, 0x484D48);
    public static final MobEffect f_19614_ = register("poison", MobEffectCategory.HARMFUL, 0x4E9331);
    public static final MobEffect f_19615_ = register("wither", MobEffectCategory.HARMFUL, 0x352A27);
    public static final MobEffect f_19619_ = register("glowing", MobEffectCategory.NEUTRAL, 0x94A061);
    public static final MobEffect f_19620_ = register("levitation", MobEffectCategory.HARMFUL, 0xCEFFFF);

    private static MobEffect register(String name, MobEffectCategory category, int color) {
        return Registry.register(BuiltInRegistries.f_256974_, new ResourceLocation("minecraft", name),
                new MobEffect(category, color));
    }
}
