/*
 * Pairs the desert_boss_0406 geometry and animation with a texture given at construction, so one
 * rig serves several differently textured GeoAnimatable types. Only the stored texture varies
 * between instances, and it is returned unchanged for every animatable.
 */
package user.apocalypsenight.client.model;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

public class DesertBoss0406VariantModel<T extends GeoAnimatable> extends GeoModel<T> {
    private final ResourceLocation texture;

    public DesertBoss0406VariantModel(ResourceLocation texture) {
        this.texture = texture;
    }

    @Override
    public ResourceLocation getModelResource(T animatable) {
        return new ResourceLocation("apocalypse_night", "geo/desert_boss_0406.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(T animatable) {
        return texture;
    }

    @Override
    public ResourceLocation getAnimationResource(T animatable) {
        return new ResourceLocation("apocalypse_night", "animations/desert_boss_0406.animation.json");
    }
}
