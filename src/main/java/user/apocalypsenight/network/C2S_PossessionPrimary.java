/*
 * Empty client-to-server payload that signals a possession primary click. No bytes are written or
 * read. On the server, the queued handler passes the sending player to
 * PossessionAbilityEvents.handlePrimaryClick.
 */
package user.apocalypsenight.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import user.apocalypsenight.event.PossessionAbilityEvents;

public record C2S_PossessionPrimary() implements CustomPacketPayload {
    /**
     * The id under namespace apocalypse_night that names this payload type.
     */
    public static final Type<C2S_PossessionPrimary> TYPE =
            new Type<>(new ResourceLocation("apocalypse_night", "c2s_possession_primary"));

    /**
     * The payload has no fields, so encode writes nothing and decode ignores the buffer.
     */
    public static final StreamCodec<FriendlyByteBuf, C2S_PossessionPrimary> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public C2S_PossessionPrimary decode(FriendlyByteBuf buf) {
                    return new C2S_PossessionPrimary();
                }
                @Override
                public void encode(FriendlyByteBuf buf, C2S_PossessionPrimary value) {}
            };

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * The work is deferred to the main game thread by enqueueWork; it is skipped when the context
     * has no player.
     */
    public static void handle(C2S_PossessionPrimary msg, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer sp = context.player();
            if (sp != null) PossessionAbilityEvents.handlePrimaryClick(sp);
        });
    }
}
