// Stand-in for Minecraft's ArmorMaterials: the vanilla iron and diamond armor values.
package net.minecraft.world.item;

/**
 * Only defense and toughness are held; Minecraft's armor materials also carry durability,
 * enchantability, equip sound, repair item and knockback resistance.
 */
public enum ArmorMaterials implements ArmorMaterial {
    IRON("iron", 2, 6, 5, 2, 0.0F),
    DIAMOND("diamond", 3, 8, 6, 3, 2.0F);

    private final String name;
    private final int helmet;
    private final int chestplate;
    private final int leggings;
    private final int boots;
    private final float toughness;

    ArmorMaterials(String name, int helmet, int chestplate, int leggings, int boots, float toughness) {
        this.name = name;
        this.helmet = helmet;
        this.chestplate = chestplate;
        this.leggings = leggings;
        this.boots = boots;
        this.toughness = toughness;
    }

    @Override
    public int getDefenseForType(ArmorItem.Type type) {
        return switch (type) {
            case HELMET -> helmet;
            case CHESTPLATE -> chestplate;
            case LEGGINGS -> leggings;
            case BOOTS -> boots;
        };
    }

    @Override
    public float getToughness() {
        return toughness;
    }

    @Override
    public String getName() {
        return name;
    }
}
