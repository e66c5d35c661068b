/*
 * Binds CodeBlackEntity to a new CodeBlackModel for GeckoLib rendering and sets f_114477_ to 0.6;
 * m_7392_ is not overridden, so drawing is inherited unchanged.
 */
package user.apocalypsenight.client.renderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

import user.apocalypsenight.client.model.CodeBlackModel;
import user.apocalypsenight.entity.CodeBlackEntity;

public class CodeBlackRenderer extends GeoEntityRenderer<CodeBlackEntity> {

    public CodeBlackRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new CodeBlackModel());
        this.f_114477_ = 0.6f; // 그림자 크기
    }
}
