/*
 * Empty client-to-server trigger for the sword dual slash. On the server thread, handle passes the
 * sender to SwordDualSlashEvents.handleDualSlashRequest.
 */
package user.apocalypsenight.network;

import java.util.Objects;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import user.apocalypsenight.event.SwordDualSlashEvents;

public record C2S_SwordDualSlash() implements CustomPacketPayload {
    /**
     * The id is parsed from one combined namespace:path string, and requireNonNull fails class
     * loading if the parse gives null.
     */
    public static final CustomPacketPayload.Type<C2S_SwordDualSlash> TYPE =
        new CustomPacketPayload.Type<>(Objects.requireNonNull(ResourceLocation.m_135820_("apocalypse_night:c2s_sword_dual_slash")));

    public static final StreamCodec<FriendlyByteBuf, C2S_SwordDualSlash> STREAM_CODEC =
        new StreamCodec<>() {
            @Override
            public C2S_SwordDualSlash decode(FriendlyByteBuf buf) { return new C2S_SwordDualSlash(); }
            @Override
            public void encode(FriendlyByteBuf buf, C2S_SwordDualSlash v) { }
        };

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(C2S_SwordDualSlash msg, IPayloadContext ctx) {
        // No data is read from the message, so any checks on whether the slash is allowed happen
        // in the event handler, using the server-side player.
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.player();
            if (sp != null) SwordDualSlashEvents.handleDualSlashRequest(sp);
        });
    }
}
