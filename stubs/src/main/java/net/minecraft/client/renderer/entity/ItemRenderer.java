// Stand-in for Minecraft's ItemRenderer: each item "drawn" in the world is written to the frame's log.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public class ItemRenderer {
    public static final int NO_OVERLAY = 655360;

    private final List<String> frame;

    public ItemRenderer(List<String> frame) {
        this.frame = frame;
    }

    public void m_269128_(ItemStack stack, ItemDisplayContext context, int packedLight, int packedOverlay,
            PoseStack poseStack, MultiBufferSource buffers, @Nullable Level level, int seed) {
        if (stack.m_41619_()) {
            return;
        }
        // Writes a log line instead of drawing; light, overlay, pose, buffers, level and seed are
        // ignored.
        frame.add("item " + BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()) + " x" + stack.m_41613_() + " "
                + context);
    }
}
