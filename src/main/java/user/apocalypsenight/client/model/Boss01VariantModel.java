package user.apocalypsenight.client.model;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

/**
 * Pairs the desert_boss_01 geometry and animation with whatever texture is passed to the
 * constructor, so one rig can be reused with different skins. The type parameter accepts any
 * GeoAnimatable. Geometry and animation paths are fixed, and only the texture varies per instance.
 */
public class Boss01VariantModel<T extends GeoAnimatable> extends GeoModel<T> {
    private final ResourceLocation texture;

    public Boss01VariantModel(ResourceLocation texture) {
        this.texture = texture;
    }

    @Override
    public ResourceLocation getModelResource(T animatable) {
        return new ResourceLocation("apocalypse_night", "geo/desert_boss_01.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(T animatable) {
        return texture;
    }

    @Override
    public ResourceLocation getAnimationResource(T animatable) {
        return new ResourceLocation("apocalypse_night", "animations/desert_boss_01.animation.json");
    }
}
