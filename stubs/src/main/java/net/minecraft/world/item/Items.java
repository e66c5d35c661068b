// Stand-in for Minecraft's Items: the vanilla items the mod and the jobs name, registered under their vanilla ids.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;

public class Items {
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    public static final Item f_42410_ = register("apple", new Item(new Item.Properties().m_41489_(food(4, 0.3F))));
    public static final Item f_41911_ = register("bamboo", new Item(new Item.Properties()));
    public static final Item f_42579_ = register("beef", new Item(new Item.Properties().m_41489_(food(3, 0.3F))));
    /**
     * Blackstone, packed ice and the stained glass items are plain Items here, so using them
     * places nothing and Item.byBlock never returns them; in Minecraft they are BlockItems.
     */
    public static final Item f_42755_ = register("blackstone", new Item(new Item.Properties()));
    public static final Item f_42406_ = register("bread", new Item(new Item.Properties().m_41489_(food(5, 0.6F))));
    public static final Item f_42201_ = register("packed_ice", new Item(new Item.Properties()));
    public static final Item f_42501_ = register("sugar", new Item(new Item.Properties()));
    public static final Item f_42405_ = register("wheat", new Item(new Item.Properties()));
    public static final Item f_42212_ = register("white_stained_glass", new Item(new Item.Properties()));
    public static final Item f_42216_ = register("yellow_stained_glass", new Item(new Item.Properties()));
    public static final Item f_42218_ = register("pink_stained_glass", new Item(new Item.Properties()));
    public static final Item f_42222_ = register("purple_stained_glass", new Item(new Item.Properties()));
    public static final Item f_42173_ = register("green_stained_glass", new Item(new Item.Properties()));
    public static final Item f_42174_ = register("red_stained_glass", new Item(new Item.Properties()));
    public static final Item f_42175_ = register("black_stained_glass", new Item(new Item.Properties()));
    public static final Item WOODEN_SWORD =
            register("wooden_sword", new SwordItem(Tiers.WOOD, 3, -2.4F, new Item.Properties()));
    public static final Item STONE_SWORD =
            register("stone_sword", new SwordItem(Tiers.STONE, 3, -2.4F, new Item.Properties()));
    public static final Item IRON_SWORD =
            register("iron_sword", new SwordItem(Tiers.IRON, 3, -2.4F, new Item.Properties()));
    public static final Item GOLDEN_SWORD =
            register("golden_sword", new SwordItem(Tiers.GOLD, 3, -2.4F, new Item.Properties()));
    public static final Item DIAMOND_SWORD =
            register("diamond_sword", new SwordItem(Tiers.DIAMOND, 3, -2.4F, new Item.Properties()));
    /**
     * The netherite sword, axe and pickaxe here lack the fire resistance Minecraft gives them.
     */
    public static final Item NETHERITE_SWORD =
            register("netherite_sword", new SwordItem(Tiers.NETHERITE, 3, -2.4F, new Item.Properties()));
    public static final Item WOODEN_AXE =
            register("wooden_axe", new AxeItem(Tiers.WOOD, 6.0F, -3.2F, new Item.Properties()));
    public static final Item STONE_AXE =
            register("stone_axe", new AxeItem(Tiers.STONE, 7.0F, -3.2F, new Item.Properties()));
    public static final Item IRON_AXE =
            register("iron_axe", new AxeItem(Tiers.IRON, 6.0F, -3.1F, new Item.Properties()));
    public static final Item GOLDEN_AXE =
            register("golden_axe", new AxeItem(Tiers.GOLD, 6.0F, -3.0F, new Item.Properties()));
    public static final Item DIAMOND_AXE =
            register("diamond_axe", new AxeItem(Tiers.DIAMOND, 5.0F, -3.0F, new Item.Properties()));
    public static final Item NETHERITE_AXE =
            register("netherite_axe", new AxeItem(Tiers.NETHERITE, 5.0F, -3.0F, new Item.Properties()));
    public static final Item WOODEN_PICKAXE =
            register("wooden_pickaxe", new PickaxeItem(Tiers.WOOD, 1, -2.8F, new Item.Properties()));
    public static final Item STONE_PICKAXE =
            register("stone_pickaxe", new PickaxeItem(Tiers.STONE, 1, -2.8F, new Item.Properties()));
    public static final Item IRON_PICKAXE =
            register("iron_pickaxe", new PickaxeItem(Tiers.IRON, 1, -2.8F, new Item.Properties()));
    public static final Item GOLDEN_PICKAXE =
            register("golden_pickaxe", new PickaxeItem(Tiers.GOLD, 1, -2.8F, new Item.Properties()));
    public static final Item DIAMOND_PICKAXE =
            register("diamond_pickaxe", new PickaxeItem(Tiers.DIAMOND, 1, -2.8F, new Item.Properties()));
    public static final Item NETHERITE_PICKAXE =
            register("netherite_pickaxe", new PickaxeItem(Tiers.NETHERITE, 1, -2.8F, new Item.Properties()));
    public static final Item IRON_HELMET =
            register("iron_helmet", new ArmorItem(ArmorMaterials.IRON, ArmorItem.Type.HELMET,
                    new Item.Properties()));
    public static final Item IRON_CHESTPLATE =
            register("iron_chestplate", new ArmorItem(ArmorMaterials.IRON, ArmorItem.Type.CHESTPLATE,
                    new Item.Properties()));
    public static final Item IRON_LEGGINGS =
            register("iron_leggings", new ArmorItem(ArmorMaterials.IRON, ArmorItem.Type.LEGGINGS,
                    new Item.Properties()));
    public static final Item IRON_BOOTS =
            register("iron_boots", new ArmorItem(ArmorMaterials.IRON, ArmorItem.Type.BOOTS,
                    new Item.Properties()));
    public static final Item DIAMOND_HELMET =
            register("diamond_helmet", new ArmorItem(ArmorMaterials.DIAMOND, ArmorItem.Type.HELMET,
                    new Item.Properties()));
    public static final Item DIAMOND_CHESTPLATE =
            register("diamond_chestplate", new ArmorItem(ArmorMaterials.DIAMOND, ArmorItem.Type.CHESTPLATE,
                    new Item.Properties()));
    public static final Item DIAMOND_LEGGINGS =
            register("diamond_leggings", new ArmorItem(ArmorMaterials.DIAMOND, ArmorItem.Type.LEGGINGS,
                    new Item.Properties()));
    public static final Item DIAMOND_BOOTS =
            register("diamond_boots", new ArmorItem(ArmorMaterials.DIAMOND, ArmorItem.Type.BOOTS,
                    new Item.Properties()));
    public static final Item SHIELD = register("shield", new ShieldItem(new Item.Properties()));

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.f_257033_, new ResourceLocation("minecraft", name), item);
    }

    private static FoodProperties food(int nutrition, float saturationModifier) {
        return new FoodProperties.Builder().m_38760_(nutrition).m_38758_(saturationModifier).m_38767_();
    }
}
