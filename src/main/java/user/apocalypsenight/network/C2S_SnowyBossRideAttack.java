/*
 * Client-to-server signal asking for the breath attack of the SnowyBoss02Entity that the sender is
 * riding. It carries no bytes, so the server decides the target only from the sender's current
 * state.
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

public record C2S_SnowyBossRideAttack() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<C2S_SnowyBossRideAttack> TYPE =
        new CustomPacketPayload.Type<>(new ResourceLocation("apocalypse_night", "c2s_snowy_boss_ride_attack"));

    /**
     * Encode writes nothing and decode returns a new empty record, so the message is only a
     * trigger. If a field is added, both methods must change together.
     */
    public static final StreamCodec<FriendlyByteBuf, C2S_SnowyBossRideAttack> STREAM_CODEC =
        new StreamCodec<>() {
            @Override
            public C2S_SnowyBossRideAttack decode(FriendlyByteBuf buf) { return new C2S_SnowyBossRideAttack(); }
            @Override
            public void encode(FriendlyByteBuf buf, C2S_SnowyBossRideAttack msg) {}
        };

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(C2S_SnowyBossRideAttack msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.player();
            if (sp == null) return;
            // The message names no entity, so the target is whatever m_20202_ returns for the
            // sender. A null result or any other entity type means the request is ignored.
            Entity vehicle = sp.m_20202_();
            if (vehicle instanceof SnowyBoss02Entity boss) boss.serverHandleRideBreath(sp);
        });
    }
}
