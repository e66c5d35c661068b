/*
 * Client-to-server message with two booleans, up and down, for the rider of a SnowyBoss02Entity.
 * The codec sends them as a fixed pair, and handle forwards both to serverHandleRideInput on the
 * boss the sender is riding.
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

public record C2S_SnowyBossRideInput(boolean up, boolean down) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<C2S_SnowyBossRideInput> TYPE =
        new CustomPacketPayload.Type<>(new ResourceLocation("apocalypse_night", "c2s_snowy_boss_ride_input"));

    /**
     * Order on the wire is up then down. For example, up=true and down=false is written as true
     * then false, and decode must read in that same order or the two flags swap.
     */
    public static final StreamCodec<FriendlyByteBuf, C2S_SnowyBossRideInput> STREAM_CODEC =
        new StreamCodec<>() {
            @Override
            public C2S_SnowyBossRideInput decode(FriendlyByteBuf buf) { return new C2S_SnowyBossRideInput(buf.readBoolean(), buf.readBoolean()); }
            @Override
            public void encode(FriendlyByteBuf buf, C2S_SnowyBossRideInput msg) { buf.writeBoolean(msg.up()); buf.writeBoolean(msg.down()); }
        };

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(C2S_SnowyBossRideInput msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.player();
            if (sp == null) return;
            // The target comes from the sender's m_20202_ result, not from the message. A client
            // cannot steer a boss it is not on, and any other vehicle or none ignores the input.
            Entity vehicle = sp.m_20202_();
            if (vehicle instanceof SnowyBoss02Entity boss) boss.serverHandleRideInput(sp, msg.up(), msg.down());
        });
    }
}
