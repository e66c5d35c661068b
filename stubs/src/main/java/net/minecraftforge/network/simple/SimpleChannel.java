// Stand-in for Forge's SimpleChannel: registered messages are encoded, decoded again and handled on the receiving side.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

public class SimpleChannel {
    private final ResourceLocation name;
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();

    private record Message<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
            Optional<NetworkDirection> direction) {
    }

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
            Optional<NetworkDirection> direction) {
        if (byIndex.containsKey(index) || byType.containsKey(type)) {
            throw new IllegalArgumentException("Duplicate message " + index + " / " + type.getName() + " on " + name);
        }
        Message<M> message = new Message<>(index, type, encoder, decoder, handler, direction);
        byIndex.put(index, message);
        byType.put(type, message);
    }

    /** Client to server: handled for the server player with the local player's UUID, work on the next server tick. */
    public <M> void sendToServer(M message) {
        // Unlike Forge, which writes to a connection, nothing leaves the JVM: without an
        // integrated server and a local client player the message is silently dropped.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        LocalPlayer localPlayer = localPlayer();
        if (server == null || localPlayer == null) {
            return;
        }
        ServerPlayer sender = server.m_6846_().m_11259_(localPlayer.m_20148_());
        if (sender != null) {
            deliver(message, new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, sender, server::execute));
        }
    }

    /** Server to client: only the local player of a client host receives it; work runs on the next client tick. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        LocalPlayer localPlayer = localPlayer();
        if (localPlayer == null) {
            return;
        }
        UUID localId = localPlayer.m_20148_();
        Executor clientQueue = Minecraft.m_91087_()::execute;
        // Forge sends to every listed player; here only the listed player whose UUID matches the
        // local one gets the message, and the rest are skipped.
        for (ServerPlayer player : target.getPlayers()) {
            if (player.m_20148_().equals(localId)) {
                deliver(message, new NetworkEvent.Context(target.getDirection(), null, clientQueue));
            }
        }
    }

    private static LocalPlayer localPlayer() {
        if (!FMLEnvironment.dist.isClient() || Minecraft.m_91087_() == null) {
            return null;
        }
        return Minecraft.m_91087_().f_91074_;
    }

    private <M> void deliver(M message, NetworkEvent.Context context) {
        FriendlyByteBuf buf = encode(message);
        Message<?> received = byIndex.get(buf.m_130242_());
        // The handler runs at once on the calling thread, whereas Forge calls message handlers on
        // the network thread.
        handle(received, buf, context);
    }

    @SuppressWarnings("unchecked")
    private <M> FriendlyByteBuf encode(M message) {
        Message<M> registered = (Message<M>) byType.get(message.getClass());
        if (registered == null) {
            throw new IllegalArgumentException("Invalid message " + message.getClass().getName() + " on " + name);
        }
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.m_130130_(registered.index());
        registered.encoder().accept(message, buf);
        return buf;
    }

    private <M> void handle(Message<M> registered, FriendlyByteBuf buf, NetworkEvent.Context context) {
        if (registered.direction().isPresent() && registered.direction().get() != context.getDirection()) {
            System.err.println("Received " + registered.type().getName() + " on " + name + " in the wrong direction "
                    + context.getDirection() + "; dropped");
            return;
        }
        M decoded = registered.decoder().apply(buf);
        registered.handler().accept(decoded, () -> context);
    }
}
