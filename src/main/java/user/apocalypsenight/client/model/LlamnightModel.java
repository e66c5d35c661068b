/*
 * Maps LlamnightEntity to its geometry, texture and animation files in the apocalypse_night
 * namespace for GeckoLib. Every path is constant and the entity argument is never read, so all
 * Llamnight entities use the same resources.
 */
package user.apocalypsenight.client.model;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

import user.apocalypsenight.entity.LlamnightEntity;

public class LlamnightModel extends GeoModel<LlamnightEntity> {

    @Override
    public ResourceLocation getModelResource(LlamnightEntity animatable) {
        return new ResourceLocation("apocalypse_night", "geo/llamnight.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(LlamnightEntity animatable) {
        return new ResourceLocation("apocalypse_night", "textures/entity/llamnight.png");
    }

    @Override
    public ResourceLocation getAnimationResource(LlamnightEntity animatable) {
        return new ResourceLocation("apocalypse_night", "animations/llamnight.animation.json");
    }
}
