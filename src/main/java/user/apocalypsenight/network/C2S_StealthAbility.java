/*
 * Client-to-server message carrying one int action code for the stealth abilities. handle maps
 * each known code to its own StealthAbilityEvents request for the sender.
 */
package user.apocalypsenight.network;

import java.util.Objects;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import user.apocalypsenight.event.StealthAbilityEvents;

public record C2S_StealthAbility(int action) implements CustomPacketPayload {
    /**
     * Codes 0, 1 and 2 are the only ones handle acts on. Sender and receiver must agree on these
     * numbers because only the int is sent.
     */
    public static final int ACTION_STEALTH_ACTION = 0;
    public static final int ACTION_STEALTH_ATTACK = 1;
    public static final int ACTION_STEALTH_ULTIMATE_KEY = 2;

    /**
     * The id string is parsed with m_135820_, and requireNonNull turns a null result into a
     * NullPointerException when the class is first loaded.
     */
    public static final CustomPacketPayload.Type<C2S_StealthAbility> TYPE =
        new CustomPacketPayload.Type<>(Objects.requireNonNull(ResourceLocation.m_135820_("apocalypse_night:c2s_stealth_ability")));

    public static final StreamCodec<FriendlyByteBuf, C2S_StealthAbility> STREAM_CODEC =
        new StreamCodec<>() {
            @Override
            public C2S_StealthAbility decode(FriendlyByteBuf buf) { return new C2S_StealthAbility(buf.m_130242_()); }
            @Override
            public void encode(FriendlyByteBuf buf, C2S_StealthAbility value) { buf.m_130130_(value.action()); }
        };

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(C2S_StealthAbility msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.player();
            if (sp == null) return;
            // The branches are exclusive and checked in order. Any other value, such as 3 or -1,
            // matches none and is ignored without an error.
            if (msg.action() == ACTION_STEALTH_ACTION) StealthAbilityEvents.handleStealthActionRequest(sp);
            else if (msg.action() == ACTION_STEALTH_ATTACK) StealthAbilityEvents.handleStealthAttackRequest(sp);
            else if (msg.action() == ACTION_STEALTH_ULTIMATE_KEY) StealthAbilityEvents.handleStealthUltimateKeyRequest(sp);
        });
    }
}
