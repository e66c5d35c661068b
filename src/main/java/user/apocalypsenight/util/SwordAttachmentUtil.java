/*
 * Records which sword attachments a stack has as boolean flags in a "sword_attachment" compound,
 * with a has/add pair for each flag. Every check and every add first requires isSword, which
 * accepts axes as well as swords. Each add returns false when the stack is not eligible or the
 * flag is already set. Otherwise it reuses the existing compound, sets its one flag to true and
 * writes the tag back through NbtCompat.setTag, so flags accumulate and none is cleared here.
 */
package user.apocalypsenight.util;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.Tiers;

public final class SwordAttachmentUtil {
    private static final String TAG_ROOT = "sword_attachment";
    private static final String TAG_LEAP_SLASH = "leap_slash";
    private static final String TAG_DUAL_SLASH = "dual_slash";
    private static final String TAG_SLASH_STEP = "slash_step";
    private static final String TAG_EVASIVE_DODGE = "evasive_dodge";
    private static final String TAG_STEALTH = "stealth";
    private static final String TAG_BUILDER = "builder";
    private static final String TAG_SCANNER = "scanner";

    private SwordAttachmentUtil() {
    }

    /**
     * Empty stacks are rejected, and axes pass as well as swords.
     */
    public static boolean isSword(ItemStack stack) {
        return !stack.m_41619_() && (stack.m_41720_() instanceof SwordItem || stack.m_41720_() instanceof AxeItem);
    }

    /**
     * Compares the tier level of the item with that of the diamond tier, so diamond and any
     * higher-level tier pass. A sword or axe that is not a TieredItem fails.
     */
    public static boolean isDiamondOrHigherSword(ItemStack stack) {
        if (!isSword(stack)) return false;
        if (stack.m_41720_() instanceof TieredItem tiered) {
            return tiered.m_43314_().m_6609_() >= Tiers.DIAMOND.m_6609_();
        }
        return false;
    }

    /**
     * Type id 10 requires the root to be a compound. A missing flag reads as false, so an
     * untouched stack has no attachments.
     */
    public static boolean hasLeapSlash(ItemStack stack) {
        if (!isSword(stack)) return false;
        CompoundTag tag = NbtCompat.getTag(stack);
        if (tag == null || !tag.m_128425_(TAG_ROOT, 10)) return false;
        return tag.m_128469_(TAG_ROOT).m_128471_(TAG_LEAP_SLASH);
    }

    /**
     * Checking hasLeapSlash first means a second call returns false and writes nothing. A true
     * result tells the caller the flag was newly set.
     */
    public static boolean addLeapSlash(ItemStack stack) {
        if (!isSword(stack) || hasLeapSlash(stack)) return false;
        CompoundTag tag = NbtCompat.getOrCreateTag(stack);
        // Reusing the existing root keeps flags already set: adding dual_slash after leap_slash
        // leaves both true.
        CompoundTag root = tag.m_128425_(TAG_ROOT, 10) ? tag.m_128469_(TAG_ROOT) : new CompoundTag();
        root.m_128379_(TAG_LEAP_SLASH, true);
        tag.m_128365_(TAG_ROOT, root);
        NbtCompat.setTag(stack, tag);
        return true;
    }

    public static boolean hasDualSlash(ItemStack stack) {
        if (!isSword(stack)) return false;
        CompoundTag tag = NbtCompat.getTag(stack);
        if (tag == null || !tag.m_128425_(TAG_ROOT, 10)) return false;
        return tag.m_128469_(TAG_ROOT).m_128471_(TAG_DUAL_SLASH);
    }

    public static boolean addDualSlash(ItemStack stack) {
        if (!isSword(stack) || hasDualSlash(stack)) return false;
        CompoundTag tag = NbtCompat.getOrCreateTag(stack);
        CompoundTag root = tag.m_128425_(TAG_ROOT, 10) ? tag.m_128469_(TAG_ROOT) : new CompoundTag();
        root.m_128379_(TAG_DUAL_SLASH, true);
        tag.m_128365_(TAG_ROOT, root);
        NbtCompat.setTag(stack, tag);
        return true;
    }

    public static boolean hasSlashStep(ItemStack stack) {
        if (!isSword(stack)) return false;
        CompoundTag tag = NbtCompat.getTag(stack);
        if (tag == null || !tag.m_128425_(TAG_ROOT, 10)) return false;
        return tag.m_128469_(TAG_ROOT).m_128471_(TAG_SLASH_STEP);
    }

    /**
     * Only isSword gates the add, not isDiamondOrHigherSword, so any sword or axe of any tier can
     * take this flag.
     */
    public static boolean addSlashStep(ItemStack stack) {
        if (!isSword(stack) || hasSlashStep(stack)) return false;
        CompoundTag tag = NbtCompat.getOrCreateTag(stack);
        CompoundTag root = tag.m_128425_(TAG_ROOT, 10) ? tag.m_128469_(TAG_ROOT) : new CompoundTag();
        root.m_128379_(TAG_SLASH_STEP, true);
        tag.m_128365_(TAG_ROOT, root);
        NbtCompat.setTag(stack, tag);
        return true;
    }

    public static boolean hasEvasiveDodge(ItemStack stack) {
        if (!isSword(stack)) return false;
        CompoundTag tag = NbtCompat.getTag(stack);
        if (tag == null || !tag.m_128425_(TAG_ROOT, 10)) return false;
        return tag.m_128469_(TAG_ROOT).m_128471_(TAG_EVASIVE_DODGE);
    }

    public static boolean addEvasiveDodge(ItemStack stack) {
        if (!isSword(stack) || hasEvasiveDodge(stack)) return false;
        CompoundTag tag = NbtCompat.getOrCreateTag(stack);
        CompoundTag root = tag.m_128425_(TAG_ROOT, 10) ? tag.m_128469_(TAG_ROOT) : new CompoundTag();
        root.m_128379_(TAG_EVASIVE_DODGE, true);
        tag.m_128365_(TAG_ROOT, root);
        NbtCompat.setTag(stack, tag);
        return true;
    }

    /**
     * The "stealth", "builder" and "scanner" flags share their text with the ability names in
     * PlayerAbilityUtil. They are stored on the item, not in player data, and nothing here reads
     * the player's active ability.
     */
    public static boolean hasStealth(ItemStack stack) {
        if (!isSword(stack)) return false;
        CompoundTag tag = NbtCompat.getTag(stack);
        if (tag == null || !tag.m_128425_(TAG_ROOT, 10)) return false;
        return tag.m_128469_(TAG_ROOT).m_128471_(TAG_STEALTH);
    }

    public static boolean addStealth(ItemStack stack) {
        if (!isSword(stack) || hasStealth(stack)) return false;
        CompoundTag tag = NbtCompat.getOrCreateTag(stack);
        CompoundTag root = tag.m_128425_(TAG_ROOT, 10) ? tag.m_128469_(TAG_ROOT) : new CompoundTag();
        root.m_128379_(TAG_STEALTH, true);
        tag.m_128365_(TAG_ROOT, root);
        NbtCompat.setTag(stack, tag);
        return true;
    }

    public static boolean hasBuilder(ItemStack stack) {
        if (!isSword(stack)) return false;
        CompoundTag tag = NbtCompat.getTag(stack);
        if (tag == null || !tag.m_128425_(TAG_ROOT, 10)) return false;
        return tag.m_128469_(TAG_ROOT).m_128471_(TAG_BUILDER);
    }

    public static boolean addBuilder(ItemStack stack) {
        if (!isSword(stack) || hasBuilder(stack)) return false;
        CompoundTag tag = NbtCompat.getOrCreateTag(stack);
        CompoundTag root = tag.m_128425_(TAG_ROOT, 10) ? tag.m_128469_(TAG_ROOT) : new CompoundTag();
        root.m_128379_(TAG_BUILDER, true);
        tag.m_128365_(TAG_ROOT, root);
        NbtCompat.setTag(stack, tag);
        return true;
    }

    public static boolean hasScanner(ItemStack stack) {
        if (!isSword(stack)) return false;
        CompoundTag tag = NbtCompat.getTag(stack);
        if (tag == null || !tag.m_128425_(TAG_ROOT, 10)) return false;
        return tag.m_128469_(TAG_ROOT).m_128471_(TAG_SCANNER);
    }

    /**
     * Like every other has and add here, this pair gates on isSword first, so changing which items
     * isSword accepts changes all of them together.
     */
    public static boolean addScanner(ItemStack stack) {
        if (!isSword(stack) || hasScanner(stack)) return false;
        CompoundTag tag = NbtCompat.getOrCreateTag(stack);
        CompoundTag root = tag.m_128425_(TAG_ROOT, 10) ? tag.m_128469_(TAG_ROOT) : new CompoundTag();
        root.m_128379_(TAG_SCANNER, true);
        tag.m_128365_(TAG_ROOT, root);
        NbtCompat.setTag(stack, tag);
        return true;
    }
}
