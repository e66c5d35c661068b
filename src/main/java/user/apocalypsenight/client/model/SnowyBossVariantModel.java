/*
 * Generic GeckoLib model for snowy boss variants that reuses the snowy_boss_02 geometry and
 * animation files also returned by SnowyBoss02Model. Only the texture differs, and the caller
 * fixes it when constructing the model.
 */
package user.apocalypsenight.client.model;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

/**
 * Snowy Boss Variant Model
 * snowy_boss_02 모델/애니메이션 + variant별 텍스처
 */
public class SnowyBossVariantModel<T extends GeoAnimatable> extends GeoModel<T> {
    /**
     * Final and assigned once, so showing another variant needs another model instance.
     */
    private final ResourceLocation texture;

    public SnowyBossVariantModel(ResourceLocation texture) {
        this.texture = texture;
    }

    @Override
    public ResourceLocation getModelResource(T animatable) {
        return new ResourceLocation("apocalypse_night", "geo/snowy_boss_02.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(T animatable) {
        return this.texture;
    }

    @Override
    public ResourceLocation getAnimationResource(T animatable) {
        return new ResourceLocation("apocalypse_night", "animations/snowy_boss_02.animation.json");
    }
}
