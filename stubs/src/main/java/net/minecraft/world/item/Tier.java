// Stand-in for Minecraft's Tier: a tool material's mining level and attack damage bonus.
package net.minecraft.world.item;

public interface Tier {
    int m_6609_();

    float getAttackDamageBonus();
}
