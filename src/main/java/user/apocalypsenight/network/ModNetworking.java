/*
 * Sets up one Forge SimpleChannel and registers every client-to-server and server-to-client
 * payload on it, each with its StreamCodec and handler. Registration wraps each Forge context in
 * ForgePayloadContext, so the payload handlers only see IPayloadContext. After init has run,
 * callers send with sendToServer or sendToPlayer. Numeric packet ids come from a shared counter,
 * so what is on the wire depends on the order of registration.
 */
package user.apocalypsenight.network;

import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class ModNetworking {
    /**
     * The supplier and both acceptors use this value, so a client and server connect on this
     * channel only when both report exactly "1". Changing it rejects peers still on the old value.
     */
    private static final String PROTOCOL_VERSION = "1";
    /**
     * The channel id is parsed with m_135820_. requireNonNull makes a null result fail when
     * ModNetworking is loaded.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        Objects.requireNonNull(ResourceLocation.m_135820_("apocalypse_night:main")),
        () -> PROTOCOL_VERSION,
        PROTOCOL_VERSION::equals,
        PROTOCOL_VERSION::equals);
    /**
     * Each register call takes the current value and then increments it, so the first message gets
     * id 0, the next gets 1, and so on. Both sides must register the same messages in the same
     * order, or ids will decode to the wrong class.
     */
    private static int packetId = 0;
    /**
     * Guards against registering twice. A second init would assign new ids from the advanced
     * counter and register the same classes again.
     */
    private static boolean initialized = false;

    private ModNetworking() {}

    /**
     * Repeat calls return at once after the first one. The flag is set before registering, so a
     * failure partway through is not retried by a later call.
     */
    public static void init() {
        if (initialized) {
            return;
        }
        initialized = true;

        // The line order fixes each message's id, starting at 0 here. Inserting or removing a line
        // shifts the ids of every message after it.
        registerPlayToServer(C2S_RavanightAttack.class, C2S_RavanightAttack.STREAM_CODEC, C2S_RavanightAttack::handle);
        registerPlayToServer(C2S_RavanightJump.class, C2S_RavanightJump.STREAM_CODEC, C2S_RavanightJump::handle);
        registerPlayToServer(C2S_SnowyBossRideAttack.class, C2S_SnowyBossRideAttack.STREAM_CODEC, C2S_SnowyBossRideAttack::handle);
        registerPlayToServer(C2S_SnowyBossRideDismount.class, C2S_SnowyBossRideDismount.STREAM_CODEC, C2S_SnowyBossRideDismount::handle);
        registerPlayToServer(C2S_SnowyBossRideInput.class, C2S_SnowyBossRideInput.STREAM_CODEC, C2S_SnowyBossRideInput::handle);
        registerPlayToServer(C2S_SnowyBossToggleMode.class, C2S_SnowyBossToggleMode.STREAM_CODEC, C2S_SnowyBossToggleMode::handle);
        registerPlayToServer(C2S_PossessionPrimary.class, C2S_PossessionPrimary.STREAM_CODEC, C2S_PossessionPrimary::handle);
        registerPlayToServer(C2S_PossessionSecondary.class, C2S_PossessionSecondary.STREAM_CODEC, C2S_PossessionSecondary::handle);
        registerPlayToServer(C2S_PossessionDashStart.class, C2S_PossessionDashStart.STREAM_CODEC, C2S_PossessionDashStart::handle);
        registerPlayToServer(C2S_SwordLeapSlash.class, C2S_SwordLeapSlash.STREAM_CODEC, C2S_SwordLeapSlash::handle);
        registerPlayToServer(C2S_SwordDualSlash.class, C2S_SwordDualSlash.STREAM_CODEC, C2S_SwordDualSlash::handle);
        registerPlayToServer(C2S_SwordEvasiveDodge.class, C2S_SwordEvasiveDodge.STREAM_CODEC, C2S_SwordEvasiveDodge::handle);
        registerPlayToServer(C2S_SlashStepActivate.class, C2S_SlashStepActivate.STREAM_CODEC, C2S_SlashStepActivate::handle);
        registerPlayToServer(C2S_SlashStepChargeState.class, C2S_SlashStepChargeState.STREAM_CODEC, C2S_SlashStepChargeState::handle);
        registerPlayToServer(C2S_StealthAbility.class, C2S_StealthAbility.STREAM_CODEC, C2S_StealthAbility::handle);
        registerPlayToServer(C2S_BuilderAbility.class, C2S_BuilderAbility.STREAM_CODEC, C2S_BuilderAbility::handle);
        registerPlayToServer(C2S_ScannerAbility.class, C2S_ScannerAbility.STREAM_CODEC, C2S_ScannerAbility::handle);
        // Server-to-client messages share the same counter and take ids after all client-to-server
        // ones, continuing from 17.
        registerPlayToClient(S2C_GuildRankSync.class, S2C_GuildRankSync.STREAM_CODEC, S2C_GuildRankSync::handle);
        registerPlayToClient(S2C_Whiteout.class, S2C_Whiteout.STREAM_CODEC, S2C_Whiteout::handle);
        registerPlayToClient(S2C_DualSlashVisual.class, S2C_DualSlashVisual.STREAM_CODEC, S2C_DualSlashVisual::handle);
        registerPlayToClient(S2C_EvasiveDodgeVisual.class, S2C_EvasiveDodgeVisual.STREAM_CODEC, S2C_EvasiveDodgeVisual::handle);
        registerPlayToClient(S2C_AbilityHudSync.class, S2C_AbilityHudSync.STREAM_CODEC, S2C_AbilityHudSync::handle);
    }

    /**
     * Adapts a StreamCodec to the separate encoder and decoder lambdas Forge expects, for a
     * message only accepted from client to server. The direction filter lets the channel refuse it
     * from the wrong side.
     */
    private static <T extends CustomPacketPayload> void registerPlayToServer(
            Class<T> messageClass,
            StreamCodec<FriendlyByteBuf, T> codec,
            BiConsumer<T, IPayloadContext> handler) {
        CHANNEL.registerMessage(
            packetId++,
            messageClass,
            (message, buf) -> codec.encode(buf, message),
            codec::decode,
            (message, contextSupplier) -> {
                // The Forge context is wrapped so the handler can reach the sender and the
                // main-thread queue through IPayloadContext.
                NetworkEvent.Context context = contextSupplier.get();
                handler.accept(message, new ForgePayloadContext(context));
                // The packet is marked handled right after the handler returns. Since handlers
                // only queue their work, this happens before the game logic actually runs.
                context.setPacketHandled(true);
            },
            Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

    /**
     * Same adaptation as registerPlayToServer, but the message is only accepted in the
     * server-to-client direction. Its ids continue from the same counter.
     */
    private static <T extends CustomPacketPayload> void registerPlayToClient(
            Class<T> messageClass,
            StreamCodec<FriendlyByteBuf, T> codec,
            BiConsumer<T, IPayloadContext> handler) {
        CHANNEL.registerMessage(
            packetId++,
            messageClass,
            (message, buf) -> codec.encode(buf, message),
            codec::decode,
            (message, contextSupplier) -> {
                NetworkEvent.Context context = contextSupplier.get();
                handler.accept(message, new ForgePayloadContext(context));
                context.setPacketHandled(true);
            },
            Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    /**
     * Sends to the connected server on the channel. The payload's class must have been registered
     * by init, or the channel has no id for it.
     */
    public static <T extends CustomPacketPayload> void sendToServer(T payload) {
        CHANNEL.sendToServer(payload);
    }

    /**
     * Only a ServerPlayer has a connection to send through. For any other Player, such as a
     * client-side instance, the payload is dropped without notice.
     */
    public static <T extends CustomPacketPayload> void sendToPlayer(Player player, T payload) {
        if (player instanceof ServerPlayer serverPlayer) {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> serverPlayer), payload);
        }
    }

    // Exposes a Forge network context through the IPayloadContext interface used by the payload handlers.
    private record ForgePayloadContext(NetworkEvent.Context context) implements IPayloadContext {
        /**
         * Returns the Forge sender, which is null for client-bound packets. That is why the C2S
         * handlers check for a null player before acting.
         */
        @Override
        public ServerPlayer player() {
            return context.getSender();
        }

        /**
         * Queues the work with Forge, which runs it on the main game thread instead of the network
         * thread.
         */
        @Override
        public void enqueueWork(Runnable runnable) {
            context.enqueueWork(runnable);
        }
    }
}
