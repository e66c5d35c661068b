/*
 * Draws any geckolib-animated entity with a JungleBoss0406VariantModel built from the texture
 * passed in, so one renderer class can serve several entity types that differ only by texture. On
 * each render call the model is scaled by MODEL_SCALE and turned half a turn about the vertical
 * axis, and then the base GeoEntityRenderer draws it.
 */
package user.apocalypsenight.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

import user.apocalypsenight.client.model.JungleBoss0406VariantModel;

/**
 * Generic renderer for shared Jungle Boss 04/06 visual variants.
 */
public class JungleBoss0406VariantRenderer<T extends Entity & GeoAnimatable> extends GeoEntityRenderer<T> {

    /**
     * At 1.0 the scaling call leaves the model at its authored size; raising it enlarges all three
     * axes equally.
     */
    private static final float MODEL_SCALE = 1.0f;

    public JungleBoss0406VariantRenderer(EntityRendererProvider.Context ctx, ResourceLocation texture) {
        super(ctx, new JungleBoss0406VariantModel<>(texture));
        // Shadow radius, fixed at 1.2 for every entity type that uses this renderer, whatever its
        // texture.
        this.f_114477_ = 1.2f;
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick,
            PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        poseStack.m_85836_();
        poseStack.m_85841_(MODEL_SCALE, MODEL_SCALE, MODEL_SCALE);
        // Turn the model 180 degrees around the Y axis
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180f));
        // Both the scale and the rotation must be set before this call so that the base renderer
        // draws with them.
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        poseStack.m_85849_();
    }
}
