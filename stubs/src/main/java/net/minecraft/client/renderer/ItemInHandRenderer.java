// Stand-in for Minecraft's ItemInHandRenderer: the first-person hands, each behind a cancellable RenderHandEvent.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.common.MinecraftForge;

public class ItemInHandRenderer {
    private final ItemRenderer itemRenderer;

    public ItemInHandRenderer(ItemRenderer itemRenderer) {
        this.itemRenderer = itemRenderer;
    }

    public void renderHandsWithItems(PoseStack poseStack, MultiBufferSource buffers, LocalPlayer player,
            int packedLight) {
        for (InteractionHand hand : InteractionHand.values()) {
            if (MinecraftForge.EVENT_BUS.post(new RenderHandEvent(hand, poseStack, buffers, packedLight))) {
                continue;
            }
            boolean leftHand = hand == InteractionHand.OFF_HAND;
            ItemDisplayContext context = leftHand
                    ? ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                    : ItemDisplayContext.FIRST_PERSON_RIGHT_HAND;
            // Only the held stack is passed on, with no bare arm and no swing or equip-progress
            // transforms, unlike Minecraft's renderArmWithItem.
            m_269530_(player, player.m_21120_(hand), context, leftHand, poseStack, buffers, packedLight);
        }
    }

    public void m_269530_(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand,
            PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        itemRenderer.m_269128_(stack, context, packedLight, ItemRenderer.NO_OVERLAY, poseStack, buffers,
                entity.m_9236_(), entity.m_19879_() + context.ordinal());
    }
}
