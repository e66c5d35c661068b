/*
 * Draws RavanightEntity through geckolib's GeoEntityRenderer using RavanightModel, with no scaling
 * or other change to how it is drawn.
 */
package user.apocalypsenight.client.renderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

import user.apocalypsenight.client.model.RavanightModel;
import user.apocalypsenight.entity.RavanightEntity;

/**
 * Renderer for RavanightEntity.
 */
public class RavanightRenderer extends GeoEntityRenderer<RavanightEntity> {

   /**
    * Only the model and the shadow radius are set here; all drawing is left to GeoEntityRenderer.
    */
   public RavanightRenderer(EntityRendererProvider.Context renderManager) {
      super(renderManager, new RavanightModel());
      this.f_114477_ = 0.7f; // Shadow radius
   }
}
