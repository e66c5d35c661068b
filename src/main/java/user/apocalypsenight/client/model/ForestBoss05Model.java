/*
 * GeckoLib model binding ForestBoss05Entity to the llamnight geometry, texture and animation files
 * in the apocalypse_night namespace. Each getter ignores the entity passed in and returns a new
 * ResourceLocation.
 */
package user.apocalypsenight.client.model;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

import user.apocalypsenight.entity.boss.forest.ForestBoss05Entity;

public class ForestBoss05Model extends GeoModel<ForestBoss05Entity> {

    @Override
    public ResourceLocation getModelResource(ForestBoss05Entity object) {
        return new ResourceLocation("apocalypse_night", "geo/llamnight.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ForestBoss05Entity object) {
        return new ResourceLocation("apocalypse_night", "textures/entity/llamnight.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ForestBoss05Entity object) {
        return new ResourceLocation("apocalypse_night", "animations/llamnight.animation.json");
    }
}
