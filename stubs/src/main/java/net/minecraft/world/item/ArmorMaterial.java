// Stand-in for Minecraft's ArmorMaterial: defense per armor piece and toughness.
package net.minecraft.world.item;

/**
 * Durability, enchantability, equip sound and repair item are absent, unlike Minecraft's
 * interface.
 */
public interface ArmorMaterial {
    int getDefenseForType(ArmorItem.Type type);

    float getToughness();

    String getName();
}
