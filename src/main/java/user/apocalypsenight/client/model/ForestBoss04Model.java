/*
 * Binds ForestBoss04Entity to the rabbnight geometry, texture and animation files in the
 * apocalypse_night namespace. The returned paths never depend on the animatable, so every instance
 * of the entity renders with the same resources.
 */
package user.apocalypsenight.client.model;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

import user.apocalypsenight.entity.boss.forest.ForestBoss04Entity;

/**
 * GeckoLib Model for ForestBoss04
 */
public class ForestBoss04Model extends GeoModel<ForestBoss04Entity> {
    
    @Override
    public ResourceLocation getModelResource(ForestBoss04Entity animatable) {
        return new ResourceLocation("apocalypse_night", "geo/rabbnight.geo.json");
    }
    
    @Override
    public ResourceLocation getTextureResource(ForestBoss04Entity animatable) {
        return new ResourceLocation("apocalypse_night", "textures/entity/rabbnight.png");
    }
    
    @Override
    public ResourceLocation getAnimationResource(ForestBoss04Entity animatable) {
        return new ResourceLocation("apocalypse_night", "animations/rabbnight.animation.json");
    }
}
