/*
 * Gives GeckoLib the constant snowy_boss_02 geometry, texture and animation paths for
 * SnowyBoss02Entity, and the entity argument is never read. SnowyBossVariantModel returns the same
 * geometry and animation files but takes its texture from the caller.
 */
package user.apocalypsenight.client.model;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

import user.apocalypsenight.entity.boss.snowy.SnowyBoss02Entity;

public class SnowyBoss02Model extends GeoModel<SnowyBoss02Entity> {

    @Override
    public ResourceLocation getModelResource(SnowyBoss02Entity animatable) {
        return new ResourceLocation("apocalypse_night", "geo/snowy_boss_02.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(SnowyBoss02Entity animatable) {
        return new ResourceLocation("apocalypse_night", "textures/entity/snowy_boss_02.png");
    }

    @Override
    public ResourceLocation getAnimationResource(SnowyBoss02Entity animatable) {
        return new ResourceLocation("apocalypse_night", "animations/snowy_boss_02.animation.json");
    }
}
