/*
 * Renders any BossMatouBaseEntity, so its subclasses share a single BossMatouModel look, and sets
 * f_114477_ to 0.8; drawing is left entirely to GeoEntityRenderer.
 */
package user.apocalypsenight.client.renderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

import user.apocalypsenight.client.model.BossMatouModel;
import user.apocalypsenight.entity.boss.BossMatouBaseEntity;

public class BossMatouRenderer extends GeoEntityRenderer<BossMatouBaseEntity> {

    public BossMatouRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new BossMatouModel());
        this.f_114477_ = 0.8f; // 그림자 크기
    }
}
