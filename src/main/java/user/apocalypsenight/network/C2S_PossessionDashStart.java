/*
 * Empty client-to-server payload; the packet's arrival is itself the signal to start a possession
 * dash. The codec writes no bytes, and decoding creates a fresh instance. The server handler
 * queues work that passes the sending player to PossessionAbilityEvents.handleDashStart.
 */
package user.apocalypsenight.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import user.apocalypsenight.event.PossessionAbilityEvents;

public record C2S_PossessionDashStart() implements CustomPacketPayload {
    /**
     * The id under namespace apocalypse_night that names this payload type.
     */
    public static final Type<C2S_PossessionDashStart> TYPE =
            new Type<>(new ResourceLocation("apocalypse_night", "c2s_possession_dash_start"));

    /**
     * The payload has no fields, so encode writes nothing and decode reads nothing from the
     * buffer.
     */
    public static final StreamCodec<FriendlyByteBuf, C2S_PossessionDashStart> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public C2S_PossessionDashStart decode(FriendlyByteBuf buf) {
                    return new C2S_PossessionDashStart();
                }
                @Override
                public void encode(FriendlyByteBuf buf, C2S_PossessionDashStart value) {}
            };

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * The work runs on the main game thread through enqueueWork; a null player skips the call.
     */
    public static void handle(C2S_PossessionDashStart msg, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer sp = context.player();
            if (sp != null) PossessionAbilityEvents.handleDashStart(sp);
        });
    }
}
