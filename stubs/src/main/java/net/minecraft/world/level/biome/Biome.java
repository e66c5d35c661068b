// Stand-in for Minecraft's Biome: a plain biome, known by its id in the BIOME registry.
package net.minecraft.world.level.biome;

public class Biome {
}
