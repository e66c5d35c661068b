/*
 * Generic renderer for any Mob that is also a GeoEntity, so several entity types can share the
 * CodeMatouModel look, with the model's type argument inferred from T; f_114477_ is 0.6.
 */
package user.apocalypsenight.client.renderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Mob;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

import user.apocalypsenight.client.model.CodeMatouModel;

public class CodeMatouRenderer<T extends Mob & GeoEntity> extends GeoEntityRenderer<T> {

    public CodeMatouRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new CodeMatouModel<>());
        this.f_114477_ = 0.6f; // 그림자 크기
    }
}
