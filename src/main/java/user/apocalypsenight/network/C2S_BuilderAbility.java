/*
 * Client-to-server payload that carries one builder ability choice as an int action code. The
 * codec writes the code with m_130130_ and reads it back with m_130242_. On the server, the
 * handler queues work, then calls the BuilderAbilityEvents method that matches the code.
 */
package user.apocalypsenight.network;

import java.util.Objects;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import user.apocalypsenight.event.BuilderAbilityEvents;

public record C2S_BuilderAbility(int action) implements CustomPacketPayload {

    /**
     * Action codes sent by the client; the handler only compares against these three values.
     */
    public static final int ACTION_WALL   = 0;
    public static final int ACTION_FIRE   = 1;
    public static final int ACTION_STUN   = 2;

    public static final Type<C2S_BuilderAbility> TYPE =
            new Type<>(Objects.requireNonNull(
                    ResourceLocation.m_135820_("apocalypse_night:c2s_builder_ability")
            ));

    /**
     * The encode and decode calls are paired, so the action code is the payload's only field.
     */
    public static final StreamCodec<FriendlyByteBuf, C2S_BuilderAbility> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public C2S_BuilderAbility decode(FriendlyByteBuf buf) {
                    return new C2S_BuilderAbility(buf.m_130242_());
                }

                @Override
                public void encode(FriendlyByteBuf buf, C2S_BuilderAbility value) {
                    buf.m_130130_(value.action());
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * enqueueWork defers the dispatch to the main game thread, so the ability handlers do not run
     * on the network thread.
     */
    public static void handle(C2S_BuilderAbility msg, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer sp = context.player();
            // No player means there is no target, so the packet is dropped.
            if (sp == null) return;

            // Any code other than 0, 1 or 2 matches no branch and does nothing.
            if (msg.action() == ACTION_WALL) {
                BuilderAbilityEvents.handleWallBuilder(sp);
            } else if (msg.action() == ACTION_FIRE) {
                BuilderAbilityEvents.handleFireField(sp);
            } else if (msg.action() == ACTION_STUN) {
                BuilderAbilityEvents.handleStunField(sp);
            }
        });
    }
}
