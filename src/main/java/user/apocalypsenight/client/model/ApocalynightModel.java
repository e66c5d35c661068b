/*
 * GeckoLib model that binds ApocalynightEntity to fixed geometry, texture and animation files in
 * the apocalypse_night namespace. Every getter ignores the animatable passed in and builds a new
 * ResourceLocation on each call.
 */
package user.apocalypsenight.client.model;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

import user.apocalypsenight.entity.ApocalynightEntity;

public class ApocalynightModel extends GeoModel<ApocalynightEntity> {

    @Override
    public ResourceLocation getModelResource(ApocalynightEntity animatable) {
        return new ResourceLocation("apocalypse_night", "geo/apocalynight.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ApocalynightEntity animatable) {
        return new ResourceLocation("apocalypse_night", "textures/entity/apocalynight.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ApocalynightEntity animatable) {
        return new ResourceLocation("apocalypse_night", "animations/apocalynight.animation.json");
    }
}
