/*
 * Identifies boss relic items by their registry path and counts how often a stack has been
 * enhanced, overall and per biome. parseRelic turns a relic into a biome and an index from 1 to 8,
 * and matchesTarget checks whether a target stack fits that index. addEnhancement records one use
 * in a "relic_enhance" compound on the stack. getRequiredPerSlot reads the running total back and
 * doubles the requirement for each enhancement already applied.
 */
package user.apocalypsenight.util;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;

public final class RelicEnhancementUtil {
    public static final String BIOME_DESERT = "desert";
    public static final String BIOME_FOREST = "forest";
    public static final String BIOME_JUNGLE = "jungle";
    public static final String BIOME_SNOWY = "snowy";

    private static final String TAG_ROOT = "relic_enhance";
    private static final String TAG_TOTAL = "total";
    private static final String TAG_BIOMES = "biomes";

    private RelicEnhancementUtil() {
    }

    /**
     * biome is the text before the last "_boss_" in the item path, and index is the two-digit
     * number after it.
     */
    public record RelicInfo(String biome, int index) {
    }

    /**
     * Example: "apocalypse_night:desert_boss_03_relic" loses "_relic" to give "desert_boss_03",
     * splits at the last "_boss_" into "desert" and "03", and yields ("desert", 3). Null comes
     * back for items outside the new namespace, for one-digit numbers such as "_boss_3", and for
     * values outside 1 to 8.
     */
    public static RelicInfo parseRelic(ItemStack stack) {
        if (stack.m_41619_()) return null;
        Item item = stack.m_41720_();
        ResourceLocation key = BuiltInRegistries.f_257033_.m_7981_(item);
        if (key == null || !LegacyIdMapper.NEW_NAMESPACE.equals(key.m_135827_())) return null;
        String path = key.m_135815_();
        if (!path.endsWith("_relic")) return null;
        String base = path.substring(0, path.length() - "_relic".length());
        int idx = base.lastIndexOf("_boss_");
        if (idx < 0) return null;
        String biome = base.substring(0, idx);
        String numStr = base.substring(idx + "_boss_".length());
        if (numStr.length() != 2) return null;
        int index;
        try {
            index = Integer.parseInt(numStr);
        } catch (NumberFormatException ex) {
            return null;
        }
        if (index < 1 || index > 8) return null;
        return new RelicInfo(biome, index);
    }

    /**
     * Accepts each item class that some relic index in matchesTarget can match.
     */
    public static boolean isEnhanceTarget(ItemStack stack) {
        if (stack.m_41619_()) return false;
        Item item = stack.m_41720_();
        return item instanceof ArmorItem || item instanceof PickaxeItem || item instanceof AxeItem || item instanceof SwordItem || item instanceof ShieldItem;
    }

    public static boolean matchesTarget(ItemStack target, int relicIndex) {
        if (target.m_41619_()) return false;
        Item item = target.m_41720_();
        // Indexes 1 to 4 pick armor by the slot it is worn in, and 5 to 8 pick pickaxe, axe,
        // shield and sword. Any other index matches nothing.
        return switch (relicIndex) {
            case 1 -> item instanceof ArmorItem armor && armor.m_40402_() == EquipmentSlot.HEAD;
            case 2 -> item instanceof ArmorItem armor && armor.m_40402_() == EquipmentSlot.CHEST;
            case 3 -> item instanceof ArmorItem armor && armor.m_40402_() == EquipmentSlot.LEGS;
            case 4 -> item instanceof ArmorItem armor && armor.m_40402_() == EquipmentSlot.FEET;
            case 5 -> item instanceof PickaxeItem;
            case 6 -> item instanceof AxeItem;
            case 7 -> item instanceof ShieldItem;
            case 8 -> item instanceof SwordItem;
            default -> false;
        };
    }

    public static boolean isWeaponOrTool(ItemStack stack) {
        if (stack.m_41619_()) return false;
        Item item = stack.m_41720_();
        return item instanceof SwordItem || item instanceof AxeItem || item instanceof PickaxeItem;
    }

    public static boolean isShield(ItemStack stack) {
        return !stack.m_41619_() && stack.m_41720_() instanceof ShieldItem;
    }

    public static boolean isPickaxeOrAxe(ItemStack stack) {
        if (stack.m_41619_()) return false;
        Item item = stack.m_41720_();
        return item instanceof PickaxeItem || item instanceof AxeItem;
    }

    public static int getTotalEnhancements(ItemStack stack) {
        if (stack.m_41619_()) return 0;
        CompoundTag tag = NbtCompat.getTag(stack);
        // Type id 10 is the NBT compound type, so a "relic_enhance" entry of any other type counts
        // as no enhancements.
        if (tag == null || !tag.m_128425_(TAG_ROOT, 10)) return 0;
        CompoundTag root = tag.m_128469_(TAG_ROOT);
        // A missing int reads as 0, and a negative stored value is clamped to 0.
        return Math.max(0, root.m_128451_(TAG_TOTAL));
    }

    public static int getBiomeLevel(ItemStack stack, String biome) {
        if (stack.m_41619_()) return 0;
        CompoundTag tag = NbtCompat.getTag(stack);
        if (tag == null || !tag.m_128425_(TAG_ROOT, 10)) return 0;
        CompoundTag root = tag.m_128469_(TAG_ROOT);
        if (!root.m_128425_(TAG_BIOMES, 10)) return 0;
        CompoundTag biomes = root.m_128469_(TAG_BIOMES);
        return Math.max(0, biomes.m_128451_(biome));
    }

    public static void addEnhancement(ItemStack stack, String biome) {
        if (stack.m_41619_()) return;
        CompoundTag tag = NbtCompat.getOrCreateTag(stack);
        // Existing compounds are reused so that other biomes' counts survive, and both are put
        // back before the whole tag goes to NbtCompat.setTag. Example: an unenhanced sword given
        // "forest" ends with total 1 and biomes {forest: 1}.
        CompoundTag root = tag.m_128425_(TAG_ROOT, 10) ? tag.m_128469_(TAG_ROOT) : new CompoundTag();
        CompoundTag biomes = root.m_128425_(TAG_BIOMES, 10) ? root.m_128469_(TAG_BIOMES) : new CompoundTag();
        int total = Math.max(0, root.m_128451_(TAG_TOTAL));
        int current = Math.max(0, biomes.m_128451_(biome));
        root.m_128405_(TAG_TOTAL, total + 1);
        biomes.m_128405_(biome, current + 1);
        root.m_128365_(TAG_BIOMES, biomes);
        tag.m_128365_(TAG_ROOT, root);
        NbtCompat.setTag(stack, tag);
    }

    public static int getRequiredPerSlot(ItemStack stack) {
        int total = getTotalEnhancements(stack);
        // The shift stops at 30 because 1 << 31 would be negative. Totals 0, 1 and 3 give 1, 2 and
        // 8, and any total from 30 up gives 1073741824.
        int shift = Math.min(total, 30);
        return 1 << shift;
    }
}
