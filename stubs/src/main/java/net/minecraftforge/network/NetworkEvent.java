// Stand-in for Forge's NetworkEvent: its Context tells a message handler the direction, the sender and where to run work.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;
import org.jetbrains.annotations.Nullable;

public class NetworkEvent extends Event {

    public static class Context {
        private final NetworkDirection direction;
        @Nullable private final ServerPlayer sender;
        private final Executor workQueue;
        private boolean packetHandled;

        public Context(NetworkDirection direction, @Nullable ServerPlayer sender, Executor workQueue) {
            this.direction = direction;
            this.sender = sender;
            this.workQueue = workQueue;
        }

        public NetworkDirection getDirection() {
            return direction;
        }

        @Nullable
        public ServerPlayer getSender() {
            return sender;
        }

        /**
         * This stub always hands work to the given executor, while Forge runs it at once when
         * already on the receiving side's thread.
         */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            return CompletableFuture.runAsync(work, workQueue);
        }

        public void setPacketHandled(boolean packetHandled) {
            this.packetHandled = packetHandled;
        }

        public boolean getPacketHandled() {
            return packetHandled;
        }
    }
}
