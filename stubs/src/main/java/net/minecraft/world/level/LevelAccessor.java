// Stand-in for Minecraft's LevelAccessor: the level as seen by blocks, spawns and game events.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.gameevent.GameEvent;
import org.jetbrains.annotations.Nullable;

public interface LevelAccessor extends LevelReader, LevelWriter, EntityGetter {
    default void m_220407_(GameEvent gameEvent, BlockPos pos, GameEvent.Context context) {
        // No game event listeners (sculk sensors, wardens) exist in the stand-in.
    }

    DifficultyInstance m_6436_(BlockPos pos);

    RandomSource m_213780_();

    @Nullable
    MinecraftServer m_7654_();

    void m_5594_(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch);
}
