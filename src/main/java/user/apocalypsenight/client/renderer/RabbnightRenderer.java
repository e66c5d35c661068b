/*
 * Draws RabbnightEntity through geckolib's GeoEntityRenderer with RabbnightModel, and builds the
 * render type from the texture the base renderer passes in.
 */
package user.apocalypsenight.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

import user.apocalypsenight.client.model.RabbnightModel;
import user.apocalypsenight.entity.RabbnightEntity;

public class RabbnightRenderer extends GeoEntityRenderer<RabbnightEntity> {
   
   public RabbnightRenderer(EntityRendererProvider.Context ctx) {
      super(ctx, new RabbnightModel());
      // Shadow radius, smaller than those of the other renderers here.
      this.f_114477_ = 0.5f;
   }
   
   @Override
   public void m_7392_(RabbnightEntity entity, float entityYaw, float partialTick,
                      PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
      // Passes every argument straight to the base renderer with no scaling or rotation, so the
      // model draws at its authored size.
      super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
   }
   
   @Override
   public RenderType getRenderType(RabbnightEntity animatable, ResourceLocation texture,
                                    MultiBufferSource bufferSource, float partialTick) {
      // Builds the render type from texture alone; animatable, bufferSource and partialTick are
      // not read, so every entity and frame gets the same type for a given texture.
      return RenderType.m_110458_(texture);
   }
}
