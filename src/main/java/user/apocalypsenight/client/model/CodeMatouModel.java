/*
 * Shared GeckoLib model for mobs that use the code_matou geometry and animation, choosing each
 * mob's texture from its entity type.
 */
package user.apocalypsenight.client.model;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.model.GeoModel;

public class CodeMatouModel<T extends Mob & GeoEntity> extends GeoModel<T> {

    @Override
    public ResourceLocation getModelResource(T animatable) {
        return new ResourceLocation("apocalypse_night", "geo/code_matou.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(T animatable) {
        // The texture name is the path of the ResourceLocation that EntityType.m_20613_ returns
        // for animatable.m_6095_(), or code_red when that is null. An id whose path is code_blue
        // gives textures/entity/code/code_blue.png, and the id's own namespace is discarded for
        // apocalypse_night.
        ResourceLocation id = EntityType.m_20613_(animatable.m_6095_());
        String path = id != null ? id.m_135815_() : "code_red";
        return new ResourceLocation("apocalypse_night", "textures/entity/code/" + path + ".png");
    }

    @Override
    public ResourceLocation getAnimationResource(T animatable) {
        return new ResourceLocation("apocalypse_night", "animations/code_matou.animation.json");
    }
}
