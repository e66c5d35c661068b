/*
 * Connects CodeWhiteEntity to a new CodeWhiteModel for GeckoLib and sets f_114477_ to 0.6, leaving
 * m_7392_ as inherited from GeoEntityRenderer.
 */
package user.apocalypsenight.client.renderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

import user.apocalypsenight.client.model.CodeWhiteModel;
import user.apocalypsenight.entity.CodeWhiteEntity;

public class CodeWhiteRenderer extends GeoEntityRenderer<CodeWhiteEntity> {

    public CodeWhiteRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new CodeWhiteModel());
        this.f_114477_ = 0.6f; // 그림자 크기
    }
}
