/*
 * GeckoLib model for CodeRedEntity that uses the code_red geometry, animation and texture files,
 * with the texture under textures/entity/code. Each getter ignores the animatable passed in.
 */
package user.apocalypsenight.client.model;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

import user.apocalypsenight.entity.CodeRedEntity;

public class CodeRedModel extends GeoModel<CodeRedEntity> {

    @Override
    public ResourceLocation getModelResource(CodeRedEntity animatable) {
        return new ResourceLocation("apocalypse_night", "geo/code_red.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(CodeRedEntity animatable) {
        return new ResourceLocation("apocalypse_night", "textures/entity/code/code_red.png");
    }

    @Override
    public ResourceLocation getAnimationResource(CodeRedEntity animatable) {
        return new ResourceLocation("apocalypse_night", "animations/code_red.animation.json");
    }
}
