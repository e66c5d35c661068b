/*
 * Empty client-to-server trigger for the sword evasive dodge. When a sender is present, handle
 * forwards it to SwordEvasiveDodgeEvents.handleEvasiveDodgeRequest on the main thread.
 */
package user.apocalypsenight.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import user.apocalypsenight.event.SwordEvasiveDodgeEvents;

public record C2S_SwordEvasiveDodge() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<C2S_SwordEvasiveDodge> TYPE =
        new CustomPacketPayload.Type<>(new ResourceLocation("apocalypse_night", "c2s_sword_evasive_dodge"));

    /**
     * There are no fields, so the stream stays empty both ways, and each decode returns a new
     * empty record.
     */
    public static final StreamCodec<FriendlyByteBuf, C2S_SwordEvasiveDodge> STREAM_CODEC =
        new StreamCodec<>() {
            @Override public C2S_SwordEvasiveDodge decode(FriendlyByteBuf buf) { return new C2S_SwordEvasiveDodge(); }
            @Override public void encode(FriendlyByteBuf buf, C2S_SwordEvasiveDodge v) { }
        };

    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(C2S_SwordEvasiveDodge msg, IPayloadContext ctx) {
        // The request is queued rather than run at once, and a null sender causes the queued work
        // to do nothing.
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.player();
            if (sp != null) SwordEvasiveDodgeEvents.handleEvasiveDodgeRequest(sp);
        });
    }
}
