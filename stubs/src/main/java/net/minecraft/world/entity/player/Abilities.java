// Stand-in for Minecraft's Abilities: a player's creative and flying permissions.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    public boolean f_35937_;
    public boolean mayBuild = true;
}
