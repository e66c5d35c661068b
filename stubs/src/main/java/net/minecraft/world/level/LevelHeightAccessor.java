// Stand-in for Minecraft's LevelHeightAccessor: the build height limits of a level.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    int m_141937_();
}
