/*
 * Empty client-to-server message asking to dismount the SnowyBoss02Entity the sender is on. handle
 * finds that boss from the sender and forwards the request to serverHandleRideDismount.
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

public record C2S_SnowyBossRideDismount() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<C2S_SnowyBossRideDismount> TYPE =
        new CustomPacketPayload.Type<>(new ResourceLocation("apocalypse_night", "c2s_snowy_boss_ride_dismount"));

    /**
     * The stream holds no data for this message, so encode and decode only create or accept an
     * empty record.
     */
    public static final StreamCodec<FriendlyByteBuf, C2S_SnowyBossRideDismount> STREAM_CODEC =
        new StreamCodec<>() {
            @Override
            public C2S_SnowyBossRideDismount decode(FriendlyByteBuf buf) { return new C2S_SnowyBossRideDismount(); }
            @Override
            public void encode(FriendlyByteBuf buf, C2S_SnowyBossRideDismount msg) {}
        };

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(C2S_SnowyBossRideDismount msg, IPayloadContext ctx) {
        // The lookup is queued onto the main thread, where reading the player's state is done.
        // Both a missing sender and a vehicle that is not a SnowyBoss02Entity stop the handler
        // before the boss is called.
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.player();
            if (sp == null) return;
            Entity vehicle = sp.m_20202_();
            if (vehicle instanceof SnowyBoss02Entity boss) boss.serverHandleRideDismount(sp);
        });
    }
}
