// Stand-in for Minecraft's Tiers: the vanilla tool materials with their levels and damage bonuses.
package net.minecraft.world.item;

public enum Tiers implements Tier {
    WOOD(0, 0.0F),
    STONE(1, 1.0F),
    IRON(2, 2.0F),
    DIAMOND(3, 3.0F),
    GOLD(0, 0.0F),
    NETHERITE(4, 4.0F);

    private final int level;
    private final float attackDamageBonus;

    Tiers(int level, float attackDamageBonus) {
        this.level = level;
        this.attackDamageBonus = attackDamageBonus;
    }

    @Override
    public int m_6609_() {
        return level;
    }

    @Override
    public float getAttackDamageBonus() {
        return attackDamageBonus;
    }
}
