// Stand-in for Minecraft's MultiBufferSource: the vertex buffers handed to renderers; the stand-in draws nothing into them.
package net.minecraft.client.renderer;

/**
 * Unlike Minecraft's, this has no getBuffer, so nothing can be drawn.
 */
public interface MultiBufferSource {
}
