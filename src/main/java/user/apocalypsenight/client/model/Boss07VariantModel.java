package user.apocalypsenight.client.model;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

/**
 * Pairs the forestnite geometry and animation with a texture supplied at construction, so several
 * skins can share one rig. Any GeoAnimatable type can use it, and getTextureResource returns the
 * stored texture unchanged for every animatable.
 */
public class Boss07VariantModel<T extends GeoAnimatable> extends GeoModel<T> {
    private final ResourceLocation texture;

    public Boss07VariantModel(ResourceLocation texture) {
        this.texture = texture;
    }

    @Override
    public ResourceLocation getModelResource(T animatable) {
        return new ResourceLocation("apocalypse_night", "geo/forestnite.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(T animatable) {
        return texture;
    }

    @Override
    public ResourceLocation getAnimationResource(T animatable) {
        return new ResourceLocation("apocalypse_night", "animations/forestnite.animation.json");
    }
}
