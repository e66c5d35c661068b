/*
 * Generic GeckoLib model that pairs the constant jungle_boss_0406 geometry and animation with a
 * texture fixed at construction, so one renderer type can show several variants by building one
 * model per texture.
 */
package user.apocalypsenight.client.model;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

public class JungleBoss0406VariantModel<T extends GeoAnimatable> extends GeoModel<T> {
    /**
     * Set once in the constructor and returned unchanged for every animatable this instance
     * renders.
     */
    private final ResourceLocation texture;

    public JungleBoss0406VariantModel(ResourceLocation texture) {
        this.texture = texture;
    }

    @Override
    public ResourceLocation getModelResource(T animatable) {
        return new ResourceLocation("apocalypse_night", "geo/jungle_boss_0406.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(T animatable) {
        return this.texture;
    }

    @Override
    public ResourceLocation getAnimationResource(T animatable) {
        return new ResourceLocation("apocalypse_night", "animations/jungle_boss_0406.animation.json");
    }
}
