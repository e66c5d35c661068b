/*
 * Asks the client HUD to start a whiteout lasting the given number of ticks: one int is written
 * and read, then ClientHud.startWhiteout receives it on the main thread.
 */
package user.apocalypsenight.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import user.apocalypsenight.client.ClientHud;

public record S2C_Whiteout(int ticks) implements CustomPacketPayload {

    public static final Type<S2C_Whiteout> TYPE = new Type<>(
            new ResourceLocation("apocalypse_night", "s2c_whiteout"));

    public static final StreamCodec<FriendlyByteBuf, S2C_Whiteout> STREAM_CODEC =
    new StreamCodec<>() {
        @Override
        public S2C_Whiteout decode(FriendlyByteBuf buf) {
            // The tick count arrives unchecked, so zero or negative values reach startWhiteout
            // unchanged.
            return new S2C_Whiteout(buf.m_130242_());
        }

        @Override
        public void encode(FriendlyByteBuf buf, S2C_Whiteout msg) {
            buf.m_130130_(msg.ticks());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(S2C_Whiteout msg, IPayloadContext ctx) {
        // Deferred to the main thread, where the HUD state lives.
        ctx.enqueueWork(() -> ClientHud.startWhiteout(msg.ticks()));
    }
}
