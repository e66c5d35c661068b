/*
 * Empty client-to-server payload that asks for a ridden jump. The server handler checks the
 * player's vehicle from m_20202_. It calls serverHandleJump on a RavanightEntity or a
 * ForestBoss06Entity. Any other vehicle, or none, makes the packet a no-op.
 */
package user.apocalypsenight.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import user.apocalypsenight.entity.RavanightEntity;
import user.apocalypsenight.entity.boss.forest.ForestBoss06Entity;

public record C2S_RavanightJump() implements CustomPacketPayload {

    /**
     * The id under namespace apocalypse_night that names this payload type.
     */
    public static final Type<C2S_RavanightJump> TYPE =
            new Type<>(new ResourceLocation("apocalypse_night", "c2s_ravanight_jump"));

    /**
     * The payload has no fields, so encode writes nothing and decode reads nothing.
     */
    public static final StreamCodec<FriendlyByteBuf, C2S_RavanightJump> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public C2S_RavanightJump decode(FriendlyByteBuf buf) {
                    return new C2S_RavanightJump();
                }

                @Override
                public void encode(FriendlyByteBuf buf, C2S_RavanightJump value) {}
            };

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * Runs on the main game thread through enqueueWork, and the sending player is passed to the
     * vehicle's handler.
     */
    public static void handle(C2S_RavanightJump msg, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer sp = context.player();
            if (sp == null) return;

            // The vehicle's type picks the handler; when m_20202_ gives neither type, nothing
            // happens.
            Entity vehicle = sp.m_20202_();
            if (vehicle instanceof RavanightEntity ravanight) {
                ravanight.serverHandleJump(sp);
            } else if (vehicle instanceof ForestBoss06Entity boss) {
                boss.serverHandleJump(sp);
            }
        });
    }
}
