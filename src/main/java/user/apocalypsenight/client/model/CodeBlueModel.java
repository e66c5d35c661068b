/*
 * GeckoLib model for CodeBlueEntity that uses the code_blue geometry, animation and texture files,
 * with the texture under textures/entity/code. Each getter ignores the animatable passed in.
 */
package user.apocalypsenight.client.model;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

import user.apocalypsenight.entity.CodeBlueEntity;

public class CodeBlueModel extends GeoModel<CodeBlueEntity> {

    @Override
    public ResourceLocation getModelResource(CodeBlueEntity animatable) {
        return new ResourceLocation("apocalypse_night", "geo/code_blue.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(CodeBlueEntity animatable) {
        return new ResourceLocation("apocalypse_night", "textures/entity/code/code_blue.png");
    }

    @Override
    public ResourceLocation getAnimationResource(CodeBlueEntity animatable) {
        return new ResourceLocation("apocalypse_night", "animations/code_blue.animation.json");
    }
}
