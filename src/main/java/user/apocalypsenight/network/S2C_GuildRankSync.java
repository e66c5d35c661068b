/*
 * Sends four ints to the client, points, level, stars and level rank in that order, and stores
 * them through GuildRankClientState.set on the main thread. Because all four fields share one
 * type, swapping two positions in only encode or only decode would raise no error but would put
 * values into the wrong fields.
 */
package user.apocalypsenight.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import user.apocalypsenight.client.GuildRankClientState;

/**
 * ギルドランク情報をクライアントへ同期するパケット。
 */
public record S2C_GuildRankSync(int points, int level, int stars, int levelRank) implements CustomPacketPayload {

    public static final Type<S2C_GuildRankSync> TYPE = new Type<>(
            new ResourceLocation("apocalypse_night", "s2c_guild_rank_sync"));

    public static final StreamCodec<FriendlyByteBuf, S2C_GuildRankSync> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public S2C_GuildRankSync decode(FriendlyByteBuf buf) {
                    // Reads the four ints in record order: points, level, stars, levelRank.
                    return new S2C_GuildRankSync(
                            buf.m_130242_(),
                            buf.m_130242_(),
                            buf.m_130242_(),
            buf.m_130242_());
                }

                @Override
                public void encode(FriendlyByteBuf buf, S2C_GuildRankSync msg) {
                    // Must stay in the same sequence as decode.
                    buf.m_130130_(msg.points());
                    buf.m_130130_(msg.level());
                    buf.m_130130_(msg.stars());
            buf.m_130130_(msg.levelRank());
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(S2C_GuildRankSync msg, IPayloadContext ctx) {
    // set receives the four values in the record's order.
    ctx.enqueueWork(() -> GuildRankClientState.set(msg.points(), msg.level(), msg.stars(), msg.levelRank()));
    }
}
