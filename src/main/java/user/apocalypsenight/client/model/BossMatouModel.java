/*
 * GeckoLib model for BossMatouBaseEntity that points every instance at the matou_dummy geometry,
 * texture and animation files. Each getter ignores its argument, so subclasses of the base entity
 * all render with the same resources.
 */
package user.apocalypsenight.client.model;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

import user.apocalypsenight.entity.boss.BossMatouBaseEntity;

public class BossMatouModel extends GeoModel<BossMatouBaseEntity> {

    @Override
    public ResourceLocation getModelResource(BossMatouBaseEntity animatable) {
        return new ResourceLocation("apocalypse_night", "geo/matou_dummy.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(BossMatouBaseEntity animatable) {
        return new ResourceLocation("apocalypse_night", "textures/entity/matou_dummy.png");
    }

    @Override
    public ResourceLocation getAnimationResource(BossMatouBaseEntity animatable) {
        return new ResourceLocation("apocalypse_night", "animations/matou_dummy.animation.json");
    }
}
