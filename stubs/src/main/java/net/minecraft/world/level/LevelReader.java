// Stand-in for Minecraft's LevelReader: read access to biome, height map and registries.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockGetter {
    Holder<Biome> m_204166_(BlockPos pos);

    int m_6924_(Heightmap.Types type, int x, int z);

    boolean m_5776_();

    boolean m_46859_(BlockPos pos);

    RegistryAccess m_9598_();
}
