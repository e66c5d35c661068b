// Stand-in for Minecraft's DamageTypeTags: the vanilla damage type tags the mod checks.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public interface DamageTypeTags {
    TagKey<DamageType> f_268745_ = TagKey.m_203882_(Registries.DAMAGE_TYPE, new ResourceLocation("minecraft", "is_fire"));
}
