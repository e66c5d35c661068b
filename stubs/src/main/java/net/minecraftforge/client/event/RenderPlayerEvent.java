// Stand-in for Forge's RenderPlayerEvent: posted before a player is drawn; cancelling hides the player this frame.
package net.minecraftforge.client.event;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public abstract class RenderPlayerEvent extends Event {
    private final Player player;

    protected RenderPlayerEvent(Player player) {
        this.player = player;
    }

    public Player getEntity() {
        return player;
    }

    @Cancelable
    public static class Pre extends RenderPlayerEvent {
        public Pre(Player player) {
            super(player);
        }
    }
}
