/*
 * Renders ApocalynightEntity through GeckoLib with a new ApocalynightModel for each renderer,
 * setting f_114477_ to 0.4 and leaving all drawing to GeoEntityRenderer.
 */
package user.apocalypsenight.client.renderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

import user.apocalypsenight.client.model.ApocalynightModel;
import user.apocalypsenight.entity.ApocalynightEntity;

public class ApocalynightRenderer extends GeoEntityRenderer<ApocalynightEntity> {

    public ApocalynightRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new ApocalynightModel());
        this.f_114477_ = 0.4f; // 그림자 크기
    }
}
