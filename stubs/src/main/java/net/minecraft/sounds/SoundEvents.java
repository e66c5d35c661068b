// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod plays, registered under vanilla ids.
package net.minecraft.sounds;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Only these six vanilla sounds are registered here, unlike Minecraft, which registers all of its
 * sounds.
 */
public class SoundEvents {
    public static final SoundEvent f_11699_ = register("block.bell.use");
    public static final SoundEvent f_11913_ = register("entity.generic.explode");
    public static final SoundEvent f_11983_ = register("block.glass.break");
    public static final SoundEvent f_12317_ = register("entity.player.attack.sweep");
    public static final SoundEvent f_12479_ = register("entity.snow_golem.shoot");
    public static final SoundEvent f_12563_ = register("entity.wither.spawn");

    private static SoundEvent register(String id) {
        ResourceLocation location = new ResourceLocation("minecraft", id);
        return BuiltInRegistries.SOUND_EVENT.register(location, SoundEvent.createVariableRangeEvent(location));
    }
}
