/*
 * Client-to-server message with one boolean saying whether the slash step is charging. The codec
 * reads and writes that single boolean. handle passes it to SlashStepEvents for the sending
 * player.
 */
package user.apocalypsenight.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import user.apocalypsenight.event.SlashStepEvents;

public record C2S_SlashStepChargeState(boolean charging) implements CustomPacketPayload {

    /**
     * type() returns this id so the channel can match incoming payloads to this record and its
     * codec.
     */
    public static final CustomPacketPayload.Type<C2S_SlashStepChargeState> TYPE =
        new CustomPacketPayload.Type<>(new ResourceLocation("apocalypse_night", "c2s_slash_step_charge_state"));

    public static final StreamCodec<FriendlyByteBuf, C2S_SlashStepChargeState> STREAM_CODEC =
        new StreamCodec<>() {
            @Override public C2S_SlashStepChargeState decode(FriendlyByteBuf buf) { return new C2S_SlashStepChargeState(buf.readBoolean()); }
            @Override public void encode(FriendlyByteBuf buf, C2S_SlashStepChargeState v) { buf.writeBoolean(v.charging()); }
        };

    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(C2S_SlashStepChargeState msg, IPayloadContext ctx) {
        // The update runs later on the main game thread through the context. When the context has
        // no sender player, the message is dropped without any effect.
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.player();
            if (sp != null) SlashStepEvents.handleChargeState(sp, msg.charging());
        });
    }
}
