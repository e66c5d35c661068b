/*
 * Switches the client's evasive dodge visual on or off. The payload is a single boolean, written
 * and read as one flag, and handle passes it to EvasiveDodgeClientVisuals.setActive on the main
 * thread. Unlike the whiteout and dual slash packets, it carries no tick count.
 */
package user.apocalypsenight.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import user.apocalypsenight.client.EvasiveDodgeClientVisuals;

public record S2C_EvasiveDodgeVisual(boolean active) implements CustomPacketPayload {

    public static final Type<S2C_EvasiveDodgeVisual> TYPE =
            new Type<>(new ResourceLocation("apocalypse_night", "s2c_evasive_dodge_visual"));

    public static final StreamCodec<FriendlyByteBuf, S2C_EvasiveDodgeVisual> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public S2C_EvasiveDodgeVisual decode(FriendlyByteBuf buf) {
                    // One boolean in, one boolean out; nothing else is in the buffer for this
                    // payload.
                    return new S2C_EvasiveDodgeVisual(buf.readBoolean());
                }

                @Override
                public void encode(FriendlyByteBuf buf, S2C_EvasiveDodgeVisual msg) {
                    buf.writeBoolean(msg.active());
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(S2C_EvasiveDodgeVisual msg, IPayloadContext ctx) {
        // Queued so setActive runs on the main thread instead of the network thread.
        ctx.enqueueWork(() -> EvasiveDodgeClientVisuals.setActive(msg.active()));
    }
}
