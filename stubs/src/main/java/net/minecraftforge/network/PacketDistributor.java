// Stand-in for Forge's PacketDistributor: picks the players a server-to-client message goes to.
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER =
            new PacketDistributor<>(player -> List.of(player.get()), NetworkDirection.PLAY_TO_CLIENT);

    private final Function<Supplier<T>, List<ServerPlayer>> targets;
    private final NetworkDirection direction;

    public PacketDistributor(Function<Supplier<T>, List<ServerPlayer>> targets, NetworkDirection direction) {
        this.targets = targets;
        this.direction = direction;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(targets.apply(input), direction);
    }

    /**
     * Holds only the target players and direction, with no send method as Forge's PacketTarget
     * has; SimpleChannel.send reads the list.
     */
    public static class PacketTarget {
        private final List<ServerPlayer> players;
        private final NetworkDirection direction;

        public PacketTarget(List<ServerPlayer> players, NetworkDirection direction) {
            this.players = players;
            this.direction = direction;
        }

        public List<ServerPlayer> getPlayers() {
            return players;
        }

        public NetworkDirection getDirection() {
            return direction;
        }
    }
}
