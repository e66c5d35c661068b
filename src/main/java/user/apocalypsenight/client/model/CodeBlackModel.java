/*
 * GeckoLib model for CodeBlackEntity that reuses the code_white geometry and animation files,
 * paired with its own code_black texture under textures/entity/code. Each getter ignores the
 * animatable and returns a new ResourceLocation.
 */
package user.apocalypsenight.client.model;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

import user.apocalypsenight.entity.CodeBlackEntity;

public class CodeBlackModel extends GeoModel<CodeBlackEntity> {

    @Override
    public ResourceLocation getModelResource(CodeBlackEntity animatable) {
        return new ResourceLocation("apocalypse_night", "geo/code_white.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(CodeBlackEntity animatable) {
        return new ResourceLocation("apocalypse_night", "textures/entity/code/code_black.png");
    }

    @Override
    public ResourceLocation getAnimationResource(CodeBlackEntity animatable) {
        return new ResourceLocation("apocalypse_night", "animations/code_white.animation.json");
    }
}
