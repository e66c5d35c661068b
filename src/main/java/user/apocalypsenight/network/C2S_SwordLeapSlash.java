/*
 * Empty client-to-server trigger for the sword leap slash. handle forwards the sender to
 * SwordAbilityEvents.handleLeapSlashRequest after queuing onto the main thread.
 */
package user.apocalypsenight.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import user.apocalypsenight.event.SwordAbilityEvents;

public record C2S_SwordLeapSlash() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<C2S_SwordLeapSlash> TYPE =
        new CustomPacketPayload.Type<>(new ResourceLocation("apocalypse_night", "c2s_sword_leap_slash"));

    /**
     * Encode and decode move no bytes, so each message only signals that the key was pressed.
     */
    public static final StreamCodec<FriendlyByteBuf, C2S_SwordLeapSlash> STREAM_CODEC =
        new StreamCodec<>() {
            @Override
            public C2S_SwordLeapSlash decode(FriendlyByteBuf buf) { return new C2S_SwordLeapSlash(); }
            @Override
            public void encode(FriendlyByteBuf buf, C2S_SwordLeapSlash msg) {}
        };

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(C2S_SwordLeapSlash msg, IPayloadContext ctx) {
        // Only the sending player is passed on, so the event code works from that player's
        // server-side state.
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.player();
            if (sp != null) SwordAbilityEvents.handleLeapSlashRequest(sp);
        });
    }
}
