/*
 * Generic GeckoLib model that couples the constant snowy_boss_0406 geometry and animation with a
 * texture given at construction, so each variant gets its own instance that differs only in that
 * texture.
 */
package user.apocalypsenight.client.model;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

public class SnowyBoss0406VariantModel<T extends GeoAnimatable> extends GeoModel<T> {
    /**
     * Set once by the constructor and returned as is, whatever animatable is passed.
     */
    private final ResourceLocation texture;

    public SnowyBoss0406VariantModel(ResourceLocation texture) {
        this.texture = texture;
    }

    @Override
    public ResourceLocation getModelResource(T animatable) {
        return new ResourceLocation("apocalypse_night", "geo/snowy_boss_0406.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(T animatable) {
        return this.texture;
    }

    @Override
    public ResourceLocation getAnimationResource(T animatable) {
        return new ResourceLocation("apocalypse_night", "animations/snowy_boss_0406.animation.json");
    }
}
