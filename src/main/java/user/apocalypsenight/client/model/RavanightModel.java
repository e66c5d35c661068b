/*
 * Resolves RavanightEntity's geometry, texture and animation to fixed files in the
 * apocalypse_night namespace. None of the methods looks at the entity passed in, so no per-entity
 * texture or model choice is possible here.
 */
package user.apocalypsenight.client.model;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

import user.apocalypsenight.entity.RavanightEntity;

public class RavanightModel extends GeoModel<RavanightEntity> {

    @Override
    public ResourceLocation getModelResource(RavanightEntity animatable) {
        return new ResourceLocation("apocalypse_night", "geo/ravanight.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(RavanightEntity animatable) {
        return new ResourceLocation("apocalypse_night", "textures/entity/ravanight.png");
    }

    @Override
    public ResourceLocation getAnimationResource(RavanightEntity animatable) {
        return new ResourceLocation("apocalypse_night", "animations/ravanight.animation.json");
    }
}
