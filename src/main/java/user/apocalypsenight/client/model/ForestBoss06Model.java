/*
 * GeckoLib model binding ForestBoss06Entity to the ravanight geometry, texture and animation files
 * in the apocalypse_night namespace. Each getter ignores the entity passed in and returns a new
 * ResourceLocation.
 */
package user.apocalypsenight.client.model;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

import user.apocalypsenight.entity.boss.forest.ForestBoss06Entity;

public class ForestBoss06Model extends GeoModel<ForestBoss06Entity> {

    @Override
    public ResourceLocation getModelResource(ForestBoss06Entity object) {
        return new ResourceLocation("apocalypse_night", "geo/ravanight.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ForestBoss06Entity object) {
        return new ResourceLocation("apocalypse_night", "textures/entity/ravanight.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ForestBoss06Entity object) {
        return new ResourceLocation("apocalypse_night", "animations/ravanight.animation.json");
    }
}
