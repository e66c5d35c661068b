/*
 * Empty client-to-server payload that signals slash-step activation. The codec carries no bytes.
 * On the server, the queued handler passes the sending player to SlashStepEvents.handleActivate.
 */
package user.apocalypsenight.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import user.apocalypsenight.event.SlashStepEvents;

public record C2S_SlashStepActivate() implements CustomPacketPayload {
    /**
     * The id under namespace apocalypse_night that names this payload type.
     */
    public static final Type<C2S_SlashStepActivate> TYPE =
            new Type<>(new ResourceLocation("apocalypse_night", "c2s_slash_step_activate"));

    /**
     * The payload has no fields, so encode writes nothing and decode builds a new instance without
     * reading.
     */
    public static final StreamCodec<FriendlyByteBuf, C2S_SlashStepActivate> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public C2S_SlashStepActivate decode(FriendlyByteBuf buf) {
                    return new C2S_SlashStepActivate();
                }
                @Override
                public void encode(FriendlyByteBuf buf, C2S_SlashStepActivate value) {}
            };

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * Deferred to the main game thread by enqueueWork; returns early when the context has no
     * player.
     */
    public static void handle(C2S_SlashStepActivate msg, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer sp = context.player();
            if (sp == null) return;
            SlashStepEvents.handleActivate(sp);
        });
    }
}
