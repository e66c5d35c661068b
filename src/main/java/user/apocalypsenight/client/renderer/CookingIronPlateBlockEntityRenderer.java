/*
 * Draws up to four items from a CookingIronPlateBlockEntity at fixed spots on the block, using an
 * ItemRenderer taken once from the context. On each call, m_6922_ reads getRenderItems, gives each
 * stack its own m_85836_ and m_85849_ bracket and renders it in the FIXED display context.
 */
package user.apocalypsenight.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import user.apocalypsenight.block.entity.CookingIronPlateBlockEntity;

public class CookingIronPlateBlockEntityRenderer implements BlockEntityRenderer<CookingIronPlateBlockEntity> {

    private final ItemRenderer itemRenderer;

    public CookingIronPlateBlockEntityRenderer(BlockEntityRendererProvider.Context ctx) {
        this.itemRenderer = ctx.m_234447_();
    }

    @Override
    public void m_6922_(CookingIronPlateBlockEntity be, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight, int packedOverlay) {
        List<ItemStack> items = be.getRenderItems();
        if (items.isEmpty()) return;

        // 4개 위치 오프셋 (x, z)
        float[][] offsets = {
                {0.32f, 0.32f},
                {0.68f, 0.32f},
                {0.32f, 0.68f},
                {0.68f, 0.68f}
        };

        // Only four offsets exist, so for a list of 6 the stacks at indexes 4 and 5 are ignored,
        // and for a list of 2 only the first two spots are used.
        for (int i = 0; i < Math.min(4, items.size()); i++) {
            ItemStack stack = items.get(i);
            // When m_41619_ returns true, that spot stays empty and later stacks keep their own
            // index.
            if (stack.m_41619_()) continue;

            poseStack.m_85836_();
            // For example, index 1 is placed at x 0.68 and z 0.32, at height 0.1875.
            poseStack.m_252880_(offsets[i][0], 0.1875f, offsets[i][1]);
            poseStack.m_252781_(Axis.f_252529_.m_252977_(90f));
            poseStack.m_85841_(0.6f, 0.6f, 0.6f);
            itemRenderer.m_269128_(stack, ItemDisplayContext.FIXED, packedLight,
                    packedOverlay, poseStack, buffer, be.m_58904_(), i);
            poseStack.m_85849_();
        }
    }

    /**
     * The box is built from the block position and then passed to m_82377_ with 1.0, 2.0 and 1.0.
     */
    public AABB getRenderBoundingBox(CookingIronPlateBlockEntity blockEntity) {
        return new AABB(blockEntity.m_58899_()).m_82377_(1.0, 2.0, 1.0);
    }
}
