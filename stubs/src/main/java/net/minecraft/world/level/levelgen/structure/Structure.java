// Stand-in for Minecraft's Structure: a plain registered structure; nothing is generated from it.
package net.minecraft.world.level.levelgen.structure;

public class Structure {
}
