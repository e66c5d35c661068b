/*
 * Tells the client to start the dual slash visual for a given number of ticks. The payload is that
 * one int, and handle queues DualSlashClientVisuals.startVisual with it on the main thread.
 */
package user.apocalypsenight.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import user.apocalypsenight.client.DualSlashClientVisuals;

public record S2C_DualSlashVisual(int ticks) implements CustomPacketPayload {

    public static final Type<S2C_DualSlashVisual> TYPE = new Type<>(
            new ResourceLocation("apocalypse_night", "s2c_dual_slash_visual"));

    public static final StreamCodec<FriendlyByteBuf, S2C_DualSlashVisual> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public S2C_DualSlashVisual decode(FriendlyByteBuf buf) {
                    // Reads with the int method that matches the write in encode; the value is not
                    // checked, so zero or negative ticks reach startVisual unchanged.
                    return new S2C_DualSlashVisual(buf.m_130242_());
                }

                @Override
                public void encode(FriendlyByteBuf buf, S2C_DualSlashVisual payload) {
                    buf.m_130130_(payload.ticks);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(S2C_DualSlashVisual msg, IPayloadContext ctx) {
        // Runs on the main thread, since startVisual changes client-side visual state.
        ctx.enqueueWork(() -> DualSlashClientVisuals.startVisual(msg.ticks));
    }
}
