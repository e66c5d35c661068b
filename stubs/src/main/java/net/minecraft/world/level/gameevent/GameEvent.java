// Stand-in for Minecraft's GameEvent: named world events; the stand-in has no listeners for them.
package net.minecraft.world.level.gameevent;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class GameEvent {
    public static final GameEvent f_157810_ = new GameEvent("entity_place");

    private final String name;

    public GameEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public record Context(@Nullable Entity sourceEntity, @Nullable BlockState affectedState) {
        public static GameEvent.Context m_223717_(@Nullable Entity entity) {
            return new GameEvent.Context(entity, null);
        }
    }
}
