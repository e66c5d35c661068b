/*
 * GeckoLib model for CodeWhiteEntity that uses the code_white geometry, animation and texture
 * files, with the texture under textures/entity/code. Each getter ignores its argument and builds
 * a new ResourceLocation per call.
 */
package user.apocalypsenight.client.model;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

import user.apocalypsenight.entity.CodeWhiteEntity;

public class CodeWhiteModel extends GeoModel<CodeWhiteEntity> {

    @Override
    public ResourceLocation getModelResource(CodeWhiteEntity animatable) {
        return new ResourceLocation("apocalypse_night", "geo/code_white.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(CodeWhiteEntity animatable) {
        return new ResourceLocation("apocalypse_night", "textures/entity/code/code_white.png");
    }

    @Override
    public ResourceLocation getAnimationResource(CodeWhiteEntity animatable) {
        return new ResourceLocation("apocalypse_night", "animations/code_white.animation.json");
    }
}
