/*
 * Client-to-server message naming a SnowyBoss02Entity by entity id and asking the server to toggle
 * its follow mode for the sender. The id is the only payload, and handle resolves it in the
 * sender's level.
 */
package user.apocalypsenight.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import user.apocalypsenight.entity.boss.snowy.SnowyBoss02Entity;

public record C2S_SnowyBossToggleMode(int entityId) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<C2S_SnowyBossToggleMode> TYPE =
        new CustomPacketPayload.Type<>(new ResourceLocation("apocalypse_night", "c2s_snowy_boss_toggle_mode"));

    /**
     * Encode writes the id with m_130130_ and decode reads it with m_130242_. The two calls must
     * stay paired, or the id read back would not match the one sent.
     */
    public static final StreamCodec<FriendlyByteBuf, C2S_SnowyBossToggleMode> STREAM_CODEC =
        new StreamCodec<>() {
            @Override
            public C2S_SnowyBossToggleMode decode(FriendlyByteBuf buf) { return new C2S_SnowyBossToggleMode(buf.m_130242_()); }
            @Override
            public void encode(FriendlyByteBuf buf, C2S_SnowyBossToggleMode msg) { buf.m_130130_(msg.entityId()); }
        };

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(C2S_SnowyBossToggleMode msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.player();
            if (sp == null) return;
            // Unlike the ride messages, the target comes from the sent id, looked up through
            // m_9236_ and m_6815_. A missing entity or one of another type fails the instanceof
            // check, so nothing happens.
            Entity entity = sp.m_9236_().m_6815_(msg.entityId());
            if (entity instanceof SnowyBoss02Entity boss) boss.serverHandleToggleFollow(sp);
        });
    }
}
