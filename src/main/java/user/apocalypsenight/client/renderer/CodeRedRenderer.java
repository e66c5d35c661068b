/*
 * Pairs CodeRedEntity with a new CodeRedModel and sets f_114477_ to 0.6; all drawing is inherited
 * from GeoEntityRenderer.
 */
package user.apocalypsenight.client.renderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

import user.apocalypsenight.client.model.CodeRedModel;
import user.apocalypsenight.entity.CodeRedEntity;

public class CodeRedRenderer extends GeoEntityRenderer<CodeRedEntity> {

    public CodeRedRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new CodeRedModel());
        this.f_114477_ = 0.6f; // 그림자 크기
    }
}
