/*
 * GeckoLib model for CodeGreenEntity that uses the code_green geometry, animation and texture
 * files, with the texture under textures/entity/code. Each getter ignores its argument and builds
 * a new ResourceLocation.
 */
package user.apocalypsenight.client.model;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

import user.apocalypsenight.entity.CodeGreenEntity;

public class CodeGreenModel extends GeoModel<CodeGreenEntity> {

    @Override
    public ResourceLocation getModelResource(CodeGreenEntity animatable) {
        return new ResourceLocation("apocalypse_night", "geo/code_green.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(CodeGreenEntity animatable) {
        return new ResourceLocation("apocalypse_night", "textures/entity/code/code_green.png");
    }

    @Override
    public ResourceLocation getAnimationResource(CodeGreenEntity animatable) {
        return new ResourceLocation("apocalypse_night", "animations/code_green.animation.json");
    }
}
