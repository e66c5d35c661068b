/*
 * Binds CodeGreenEntity to a new CodeGreenModel and sets f_114477_ to 0.6; with no m_7392_
 * override, GeoEntityRenderer does all the drawing.
 */
package user.apocalypsenight.client.renderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

import user.apocalypsenight.client.model.CodeGreenModel;
import user.apocalypsenight.entity.CodeGreenEntity;

public class CodeGreenRenderer extends GeoEntityRenderer<CodeGreenEntity> {

    public CodeGreenRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new CodeGreenModel());
        this.f_114477_ = 0.6f; // 그림자 크기
    }
}
