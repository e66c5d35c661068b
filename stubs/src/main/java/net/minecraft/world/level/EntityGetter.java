// Stand-in for Minecraft's EntityGetter: entity and player queries of a level.
package net.minecraft.world.level;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import org.jetbrains.annotations.Nullable;

public interface EntityGetter {
    <T extends Entity> List<T> m_45976_(Class<T> type, AABB box);

    <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> predicate);

    @Nullable
    Player m_45924_(double x, double y, double z, double maxDistance, boolean creativePlayers);

    List<? extends Player> m_6907_();
}
