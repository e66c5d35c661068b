/*
 * Gives GeckoLib the constant geometry, texture and animation paths for RabbnightEntity. None of
 * the methods reads the entity argument, so every Rabbnight uses the same three files.
 */
package user.apocalypsenight.client.model;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

import user.apocalypsenight.entity.RabbnightEntity;

public class RabbnightModel extends GeoModel<RabbnightEntity> {

    @Override
    public ResourceLocation getModelResource(RabbnightEntity animatable) {
        return new ResourceLocation("apocalypse_night", "geo/rabbnight.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(RabbnightEntity animatable) {
        return new ResourceLocation("apocalypse_night", "textures/entity/rabbnight.png");
    }

    @Override
    public ResourceLocation getAnimationResource(RabbnightEntity animatable) {
        return new ResourceLocation("apocalypse_night", "animations/rabbnight.animation.json");
    }
}
