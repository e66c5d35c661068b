/*
 * Client-to-server payload that carries one scanner ability choice as an int action code. The
 * codec writes the code with m_130130_ and reads it with m_130242_. On the server, the handler
 * queues work, then calls the ScannerAbilityEvents method that matches the code.
 */
package user.apocalypsenight.network;

import java.util.Objects;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import user.apocalypsenight.event.ScannerAbilityEvents;

public record C2S_ScannerAbility(int action) implements CustomPacketPayload {
    /**
     * Action codes the handler compares against; each one maps to exactly one ScannerAbilityEvents
     * method.
     */
    public static final int ACTION_FIRST_SCAN  = 0;
    public static final int ACTION_SEARCH_STUN = 1;
    public static final int ACTION_OVER_SCAN   = 2;

    public static final Type<C2S_ScannerAbility> TYPE =
            new Type<>(Objects.requireNonNull(ResourceLocation.m_135820_("apocalypse_night:c2s_scanner_ability")));

    /**
     * The action code is the only field, written and read in matching calls.
     */
    public static final StreamCodec<FriendlyByteBuf, C2S_ScannerAbility> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public C2S_ScannerAbility decode(FriendlyByteBuf buf) {
                    return new C2S_ScannerAbility(buf.m_130242_());
                }
                @Override
                public void encode(FriendlyByteBuf buf, C2S_ScannerAbility value) {
                    buf.m_130130_(value.action());
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * enqueueWork defers the dispatch to the main game thread; a missing player drops the packet.
     */
    public static void handle(C2S_ScannerAbility msg, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer sp = context.player();
            if (sp == null) return;

            // Codes outside 0 to 2 match no branch and are ignored.
            if (msg.action() == ACTION_FIRST_SCAN) {
                ScannerAbilityEvents.handleFirstScan(sp);
            } else if (msg.action() == ACTION_SEARCH_STUN) {
                ScannerAbilityEvents.handleSearchStun(sp);
            } else if (msg.action() == ACTION_OVER_SCAN) {
                ScannerAbilityEvents.handleOverScan(sp);
            }
        });
    }
}
