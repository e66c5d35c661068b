package user.apocalypsenight.client.renderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

import user.apocalypsenight.client.model.LlamnightModel;
import user.apocalypsenight.entity.LlamnightEntity;

/**
 * Renderer for LlamnightEntity.
 */
public class LlamnightRenderer extends GeoEntityRenderer<LlamnightEntity> {

   /**
    * Only the model and shadow size are set here. Drawing uses the base renderer unchanged, with
    * no extra scaling or rotation.
    */
   public LlamnightRenderer(EntityRendererProvider.Context renderManager) {
      super(renderManager, new LlamnightModel());
      this.f_114477_ = 0.6f; // Shadow radius
   }

   // Note: The base GeoEntityRenderer handles texture and model rendering
}
